/*
 * Works out where the flow goes after the VIZ step and returns a navigation request for the caller
 * to act on. determineNext reads the flow and the current VIZ result from the data repository and
 * checks them in a fixed order. It shows confirmation right after a scan, sends the user back to
 * capture while sides are missing, then commits the session and stores the result, and finally
 * picks the VIZ result screen, the NFC fragment or Finish. needsCapture and canCommit decide which
 * flow types need both sides or may commit without NFC. storeResult fills in missing NFC details
 * with ChipUtils defaults before saving, and tracking events are sent through VizFlowPolicy along
 * the way.
 */
package nextscreen

import androidx.fragment.app.Fragment
import app.result.pages.FlowStateHelper
import app.result.pages.VizFlowPolicy
import app.screens.ConfirmationFragment
import app.screens.InstructionAnimationFragment
import app.screens.VizResultFragment
import app.screens.VizScanFragment
import com.pelmelin.core.events.NFCProcessStarted
import com.pelmelin.core.events.VIZProcessFinished
import com.pelmelin.core.events.VIZSecondCaptureReason
import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.flows.base.NFCFlowInterface
import com.pelmelin.core.flows.base.NFCWithVIZBothSidesFlowInterface
import com.pelmelin.core.flows.base.NFCWithVIZFallbackFlowInterface
import com.pelmelin.core.flows.base.NFCWithVIZFlowInterface
import com.pelmelin.core.flows.base.VIZOnlyBothSidesFlowInterface
import com.pelmelin.core.fragments.Finish
import com.pelmelin.core.repositories.FragmentClassRepository
import com.pelmelin.core.repositories.InstructionsRepository
import com.pelmelin.core.repositories.ReadIDDataRepository
import com.pelmelin.core.repositories.SessionRepository
import com.pelmelin.core.results.FailureReason
import com.pelmelin.core.results.Screen
import com.pelmelin.core.utils.ChipUtils
import com.pelmelin.core.utils.NavigationRequest
import com.pelmelin.core.utils.ReflectionUtils
import com.pelmelin.core.utils.SessionError
import com.pelmelin.mrz.results.VIZResult
import com.pelmelin.mrz.results.VIZResultFactory
import nl.galtatia.mrtd.model.ReadIDSession

/** Decides the next screen (or error navigation request) after the VIZ scan step. */
class NextScreenDeterminer(
    private val dataRepository: ReadIDDataRepository,
    private val fragmentClassRepository: FragmentClassRepository,
    private val instructionsRepository: InstructionsRepository,
    private val sessionRepository: SessionRepository,
) {

    /**
     * Resolves which fragment to show next for the VIZ scan step, and records the
     * [VIZSecondCaptureReason] event for both-sides capture flows.
     */
    private fun fragmentFor(flow: Flow): Class<out Fragment> {
        // When both sides need to be captured, log the reason.
        if (flow is VIZOnlyBothSidesFlowInterface ||
            flow is NFCWithVIZBothSidesFlowInterface
        ) {
            // This reason is logged every time a both-sides flow is routed back to capture.
            VizFlowPolicy.trackEvent(flow, VIZSecondCaptureReason("both_sides_flow"))
        }
        val documentType = dataRepository.internalDocumentType
        // The instruction screen replaces the scanner whenever the repository reports that
        // instructions should be shown for this flow and document type.
        return if (instructionsRepository.shouldShowVizInstructions(flow, documentType)) {
            InstructionAnimationFragment::class.java
        } else {
            VizScanFragment::class.java
        }
    }

    private fun storeResult(session: ReadIDSession, result: VIZResult?) {
        // A null result still produces a stored result. All capture fields are null, and the chip
        // support and both NFC locations fall back to ChipUtils defaults, with the document
        // location default built from a null documentInfo.
        val resultData = VIZResultFactory.INSTANCE.createVIZResult(
            session,
            result?.mrzData,
            result?.frontCaptureResult,
            result?.backCaptureResult,
            result?.nfcAccessKey,
            result?.documentInfo,
            result?.nfcChipSupport ?: ChipUtils.INSTANCE.getDefaultNFCChipSupport(),
            result?.documentNFCLocation
                ?: ChipUtils.INSTANCE.getDefaultDocumentNFCLocation(result?.documentInfo),
            result?.deviceNFCLocation ?: ChipUtils.INSTANCE.getDefaultDeviceNFCLocation(),
        )
        // The result is only reached after commitSession succeeds, because determineNext calls
        // this inside the same try block after the commit.
        dataRepository.setResult(resultData)
    }

    /**
     * Decides the next screen after the VIZ scan step.
     *
     * Returns null when the fragment class repository has no NFC fragment class.
     */
    suspend fun determineNext(currentScreen: Screen, onRetryNavigation: () -> Unit): NavigationRequest? {
        // If no flow is available, the session is treated as gone and the user is cancelled out
        // with SESSION_EXPIRED.
        val flow = dataRepository.flow
            ?: return NavigationRequest.CancelWithFailure(FailureReason.SESSION_EXPIRED)
        val currentResult = FlowStateHelper.getVizResult(dataRepository)

        // Right after a VIZ scan, show the confirmation screen when the policy asks for it.
        val pageType = dataRepository.lastPageType
        // This check runs only when arriving from VIZ_SCAN. Coming back from another screen such
        // as confirmation skips it, so the chain can move on.
        if (currentScreen == Screen.VIZ_SCAN &&
            VizFlowPolicy.shouldShowConfirmation(flow, currentResult, pageType)
        ) {
            return NavigationRequest.ToFragment(ConfirmationFragment::class.java)
        }

        // If VIZ capture is incomplete for this flow, send the user back to the scanner or its instructions.
        if (needsCapture(flow, currentResult)) {
            // This returns before the instructions are marked as understood, so they can still be
            // shown while capture is incomplete.
            return NavigationRequest.ToFragment(fragmentFor(flow))
        }

        // Instructions seen for this document, so we dont show it again
        instructionsRepository.markVizInstructionsUnderstood(dataRepository.internalDocumentType)

        // If allowed, commit the session and store the VIZ result.
        if (canCommit(flow, currentResult)) {
            try {
                // Any exception from committing or storing becomes an ErrorOnSession with COMMIT
                // and carries onRetryNavigation for a retry. Navigation stops there.
                val session = sessionRepository.commitSession(dataRepository.readIDSession, flow)
                storeResult(session, currentResult)
            } catch (e: Exception) {
                return NavigationRequest.ErrorOnSession(SessionError.COMMIT, e, onRetryNavigation)
            }
        }

        // Where to go now?
        val next = if (VizFlowPolicy.shouldShowVizResult(flow, currentResult)) {
            VizResultFragment::class.java
        } else {
            VizFlowPolicy.trackEvent(flow, VIZProcessFinished())
            // NFC comes next only for NFC flows that do not need fallback. Otherwise the process
            // finishes.
            if (flow is NFCFlowInterface && !dataRepository.isFallbackRequired) {
                VizFlowPolicy.trackEvent(flow, NFCProcessStarted())
                fragmentClassRepository.getFragmentClass(ReflectionUtils.NFC.NFC)
            } else {
                Finish::class.java
            }
        }

        return next?.let { NavigationRequest.ToFragment(it) }
    }

    private fun needsCapture(flow: Flow, currentResult: VIZResult?): Boolean {
        val qrCodeRequired = dataRepository.isQrCodeRequired
        val isVizOnlyFlow = flow is VIZOnlyBothSidesFlowInterface
        val isNFCWithVIZFallbackFlowAndIsFallbackRequired =
            flow is NFCWithVIZFallbackFlowInterface && dataRepository.isFallbackRequired
        // A null currentResult counts as missing a side. For example, a front capture with no back
        // capture gives true.
        val isMissingSide = currentResult?.frontCaptureResult == null ||
            currentResult.backCaptureResult == null
        val isBothSides = isVizOnlyFlow ||
            flow is NFCWithVIZBothSidesFlowInterface

        // For example, an NFC-with-VIZ-both-sides flow with only the front captured returns true
        // and goes back to capture. The same flow with both sides returns false.
        return (qrCodeRequired || isBothSides || isNFCWithVIZFallbackFlowAndIsFallbackRequired) &&
            isMissingSide
    }

    private fun canCommit(flow: Flow, currentResult: VIZResult?): Boolean {
        val isNonNFCFlow = flow !is NFCFlowInterface
        // Committing without NFC is allowed only when the flow asks for it and no NFC access key
        // is stored.
        val isNFCWithVIZFlowAndShouldCommitWithoutNFC = flow is NFCWithVIZFlowInterface &&
            (flow as NFCWithVIZFlowInterface).shouldCommitSessionWithoutNFC() &&
            dataRepository.nfcAccessKey == null
        // A fallback flow commits only when fallback is required and both the front and back
        // captures are present.
        val isNFCWithVIZFallbackFlowAndResultsComplete = flow is NFCWithVIZFallbackFlowInterface &&
            currentResult != null && currentResult.frontCaptureResult != null &&
            currentResult.backCaptureResult != null && dataRepository.isFallbackRequired

        // Any one condition is enough. An NFC flow that matches none of them skips committing and
        // storing the result in this step.
        return isNonNFCFlow ||
            isNFCWithVIZFlowAndShouldCommitWithoutNFC ||
            isNFCWithVIZFallbackFlowAndResultsComplete
    }
}
