/*
 * Drives the instruction animation screen of a visa scanning flow from the shared
 * ReadIDDataRepository. The UI state is built once, at construction, from the repository's flow
 * and document type. Afterwards, the screen's callbacks read the repository again:
 * onScreenPresented and onCancel report tracking events, while onNext and onShowCompletion pick
 * the next fragment and hand it to navigateTo.
 */
package app.readid.animation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.result.pages.FlowStateHelper
import app.result.pages.PageTypeResolver
import app.result.pages.VizFlowPolicy
import app.screens.VizScanFragment
import app.screens.ConfirmationFragment
import app.screens.DocumentSelectionFragment
import com.pelmelin.core.ServiceLocator
import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.events.ScreenPresented
import com.pelmelin.core.events.VIZAnimationFinished
import com.pelmelin.core.events.VIZProcessFinished
import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.flows.base.VIZFlowInterface
import com.pelmelin.core.repositories.ReadIDDataRepository
import com.pelmelin.core.results.FailureReason
import com.pelmelin.core.utils.NavigationRequest
import com.pelmelin.core.viewmodels.NavigatableViewModel
import com.pelmelin.core.viewmodels.VIZAnimationViewData
import resources.ImageResIds
import resources.Strings

class AnimationViewModel(
    private val readIDDataRepository: ReadIDDataRepository = ServiceLocator.INSTANCE.readIDDataRepository,
) : NavigatableViewModel() {

    data class UiState(
        val titleId: Int,
        val textId: Int,
        val imageId: Int,
        val playCount: Int,
        val animationViewData: VIZAnimationViewData,
    )

    private val mutableState = MutableLiveData<UiState>()
    val state: LiveData<UiState> = mutableState


    init {
        val internalDocType = readIDDataRepository.internalDocumentType
        // When the repository holds no flow, mutableState is never given a value, so observers of
        // state receive nothing.
        readIDDataRepository.flow?.let { flow ->
            mutableState.value = UiState(
                titleId = Strings.animationTitle,
                textId = getTextResId(internalDocType),
                imageId = getImageResId(internalDocType),
                playCount = flow.instructionsPlayCount,
                animationViewData = buildAnimationData(flow),
            )
        }
    }

    /**
     * Only the two machine-readable visa types get text; any other document type yields 0, which
     * Android never assigns as a valid resource id.
     */
    private fun getTextResId(internalDocumentType: InternalDocumentType): Int =
        when (internalDocumentType) {
            InternalDocumentType.MACHINE_READABLE_VISA_TYPE_A,
            InternalDocumentType.MACHINE_READABLE_VISA_TYPE_B -> Strings.visaAnimationText
            else ->  0
        }

    /**
     * Mirrors getTextResId: the visa image for both visa types, 0 for everything else.
     */
    private fun getImageResId(internalDocumentType: InternalDocumentType): Int =
        when (internalDocumentType) {
            InternalDocumentType.MACHINE_READABLE_VISA_TYPE_A,
            InternalDocumentType.MACHINE_READABLE_VISA_TYPE_B -> ImageResIds.visaAnimationImage
            else -> 0
        }

    /**
     * The first page type is resolved from the same three inputs that onScreenPresented passes, so
     * the animation and the tracked event describe the same page.
     */
    private fun buildAnimationData(flow: Flow): VIZAnimationViewData {
        return VIZAnimationViewData(
            flow.uiResources,
            PageTypeResolver.instance.firstPageType(
                flow,
                readIDDataRepository.internalDocumentTypes,
                readIDDataRepository.lastPageType,
            ),
        )
    }

    /**
     * Returns without tracking anything when no flow is set.
     */
    fun onScreenPresented(screenName: String) {
        val flow = readIDDataRepository.flow ?: return
        VizFlowPolicy.trackEvent(
            flow,
            ScreenPresented(
                screenName,
                readIDDataRepository.internalDocumentType,
                PageTypeResolver.instance.firstPageType(
                    flow,
                    readIDDataRepository.internalDocumentTypes,
                    readIDDataRepository.lastPageType,
                ),
            ),
        )
    }

    fun onNext() {
        val flow = readIDDataRepository.flow ?: return
        val lastPageType = readIDDataRepository.lastPageType
        // A non-null lastPageType means a page has already been scanned. The stored result then
        // decides between confirmation and a new scan, and that result is cleared only on the
        // rescan path. Without a previous page, the flow must implement VIZFlowInterface: it
        // either opens document selection or ends the process as a user cancellation.
        val command = if (lastPageType != null) {
            val result = FlowStateHelper.getVizResult(readIDDataRepository)
            val showConfirmation = VizFlowPolicy.shouldShowConfirmation(
                flow,
                result,
                lastPageType,
            )
            if (showConfirmation) {
                NavigationRequest.ToFragment(ConfirmationFragment::class.java, true)
            } else {
                FlowStateHelper.clearVizResult(readIDDataRepository)
                NavigationRequest.ToFragment(VizScanFragment::class.java, true)
            }
        } else if ((flow as VIZFlowInterface).shouldShowDocumentSelection()) {
            NavigationRequest.ToFragment(DocumentSelectionFragment::class.java, true)
        } else {
            NavigationRequest.CancelWithFailure(FailureReason.USER_CANCELLED)
        }
        navigateTo(command)
    }

    fun onCancel() {
        val flow = readIDDataRepository.flow
        // The cancellation event is sent even when flow is null, because trackEvent receives the
        // nullable value directly.
        VizFlowPolicy.trackEvent(flow, VIZAnimationFinished("cancelled"))

        // The process-finished event follows only when the flow will not show document selection.
        if (flow is VIZFlowInterface && !flow.shouldShowDocumentSelection()) {
            VizFlowPolicy.trackEvent(flow, VIZProcessFinished())
        }
    }

    /**
     * Unlike every request in onNext, this ToFragment call passes no second argument.
     */
    fun onShowCompletion() {
        navigateTo(
            NavigationRequest.ToFragment(
                VizScanFragment::class.java,
            )
        )
    }
}
