/*
 * Drives the NFC reading screen by building the reading animation data from shared repository
 * state, then turning user actions into navigation requests. Each action reads the current flow
 * from readIDDataRepository. All of them except openVizFragment do nothing when no flow is set.
 * downloadImages may fetch face and signature images, stores the NFC result in the repository and
 * sets uiStateData's hasFullyReadDocument to true; resetUiState sets it back to false. proceed and
 * cancel then route to the result screen, Finish or a user-cancelled failure, and they record
 * NFCProcessFinished except when the result screen is shown.
 */
package app.readid.mapping

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.res.SharedFactory
import app.nfc.NfcResultFragment
import app.nfc.images.DownloadImagesUseCase
import results.ResultData
import app.nfc.utils.shouldShowNFCResult
import com.pelmelin.core.ServiceLocator
import com.pelmelin.core.events.NFCProcessFinished
import com.pelmelin.core.events.ReadIDEvent
import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.flows.base.NFCFlowInterface
import com.pelmelin.core.flows.base.NFCWithVIZFallbackFlowInterface
import com.pelmelin.core.flows.base.VIZFlowInterface
import com.pelmelin.core.fragments.Finish
import com.pelmelin.core.repositories.FragmentClassRepository
import com.pelmelin.core.repositories.NFCInfoRepository
import com.pelmelin.core.repositories.ReadIDDataRepository
import com.pelmelin.core.results.FailureReason
import com.pelmelin.core.utils.NavigationRequest
import com.pelmelin.core.utils.ReflectionUtils
import com.pelmelin.core.utils.SessionError
import com.pelmelin.core.viewmodels.NFCAnimationViewData
import com.pelmelin.core.viewmodels.NavigatableViewModel
import com.pelmelin.nfc.results.NFCResultFactory
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Each dependency defaults to an instance from ServiceLocator or SharedFactory, so the no-argument
 * constructor works.
 */
class NfcViewModel(
    private val readIDDataRepository: ReadIDDataRepository = ServiceLocator.INSTANCE.readIDDataRepository,
    private val fragmentClassRepository: FragmentClassRepository = ServiceLocator.INSTANCE.fragmentClassRepository,
    private val nfcInfoRepository: NFCInfoRepository = ServiceLocator.INSTANCE.nfcInfoRepository,
    private val downloadImagesUseCase: DownloadImagesUseCase = SharedFactory.INSTANCE.createHelper(),
) : NavigatableViewModel() {

    private val animationDataState = MutableLiveData<NFCAnimationViewData>()
    val animationData: LiveData<NFCAnimationViewData> = animationDataState

    /**
     * Starts with hasFullyReadDocument false; only downloadImages sets it to true and only
     * resetUiState sets it back.
     */
    private val uiStateState = MutableLiveData(UiState())
    val uiStateData: LiveData<UiState> = uiStateState

    /**
     * Animation data is requested once per ViewModel instance.
     */
    init {
        retrieveAnimationData()
    }

    private fun retrieveAnimationData() {
        // Without a flow, animationData never receives a value.
        val flow = readIDDataRepository.flow ?: return

        viewModelScope.launch {
            // Both NFC locations are looked up concurrently
            val deviceLocation = async { nfcInfoRepository.getDeviceNFCLocation() }
            val documentLocation = async {
                nfcInfoRepository.getDocumentNFCLocation(readIDDataRepository.documentInfo)
            }

            // The value is set only after both lookups finish; if either throws, no value is set.
            animationDataState.value = NFCAnimationViewData(
                flow.uiResources,
                readIDDataRepository.internalDocumentType,
                deviceLocation.await(),
                documentLocation.await(),
            )
        }
    }

    fun proceed() {
        val flow = readIDDataRepository.flow ?: return

        // The decision uses the session plus a ResultData snapshot built from the repository.
        if (flow.shouldShowNFCResult(readIDDataRepository.readIDSession, ResultData.from(readIDDataRepository))) {
            navigateTo(NavigationRequest.ToFragment(NfcResultFragment::class.java))
        } else {
            trackEvent(flow, NFCProcessFinished())
            navigateTo(NavigationRequest.ToFragment(Finish::class.java))
        }
    }

    fun cancel() {
        val flow = readIDDataRepository.flow ?: return

        trackEvent(flow, NFCProcessFinished())

        // For NFC-with-VIZ-fallback flows that require a QR code, cancelling still ends at Finish
        // instead of failing the session.
        if (flow is NFCWithVIZFallbackFlowInterface && readIDDataRepository.isQrCodeRequired) {
            navigateTo(NavigationRequest.ToFragment(Finish::class.java))
        } else {
            navigateTo(
                NavigationRequest.CancelWithFailure(
                    FailureReason.USER_CANCELLED,
                    false,
                ),
            )
        }
    }

    fun downloadImages() {
        val readIDSession = readIDDataRepository.readIDSession
        val flow = readIDDataRepository.flow ?: return

        viewModelScope.launch {
            // Images are downloaded only for NFC flows that ask for them; otherwise face and
            // signature are both null.
            val downloadResult = if (flow is NFCFlowInterface && flow.shouldReadImages()) {
                try {
                    downloadImagesUseCase.download(readIDSession)
                } catch (e: Exception) {
                    // The request carries the exception and ::downloadImages as a retry, which
                    // re-runs the whole method.
                    navigateTo(
                        NavigationRequest.ErrorOnSession(
                            SessionError.DOWNLOAD_IMAGES,
                            e,
                            ::downloadImages,
                        ),
                    )

                    // Returning here skips storing a result, so hasFullyReadDocument keeps its
                    // current value.
                    return@launch
                }
            } else {
                DownloadImagesUseCase.DownloadResult(null, null)
            }

            readIDDataRepository.setResult(
                NFCResultFactory.instance.createResult(
                    readIDSession,
                    downloadResult.face,
                    downloadResult.signature,
                ),
            )
            // Set only after setResult, so a true value means the repository already holds the NFC
            // result.
            postUiState(currentUiStateOrDefault().copy(hasFullyReadDocument = true))
        }
    }

    fun openVizFragment() {
        val flow = readIDDataRepository.flow

        // A null flow also lands here, since null is not a VIZFlowInterface, so the session is
        // cancelled as user-cancelled.
        if (flow !is VIZFlowInterface) {
            navigateTo(
                NavigationRequest.CancelWithFailure(
                    FailureReason.USER_CANCELLED,
                ),
            )

            return
        }

        // Branches are checked in order, so manual input takes priority over showing the VIZ
        // result. Only the plain VIZ fallback resets repository data first.
        val fragmentClass: Class<out Fragment>? = when {
            readIDDataRepository.isManualInputUsed -> {
                fragmentClassRepository.getFragmentClass(ReflectionUtils.VIZ.VIZ_MANUAL_INPUT)
            }
            flow.shouldShowVIZResult() -> {
                fragmentClassRepository.getFragmentClass(ReflectionUtils.VIZ.VIZ_RESULT)
            }
            else -> {
                readIDDataRepository.resetData(false, false)
                fragmentClassRepository.getFragmentClass(ReflectionUtils.VIZ.VIZ)
            }
        }

        // If no fragment class is registered for the chosen key, no navigation happens.
        fragmentClass?.let {
            navigateTo(NavigationRequest.ToFragment(it, true))
        }
    }

    fun resetUiState() {
        postUiState(currentUiStateOrDefault().copy(hasFullyReadDocument = false))
    }

    /**
     * The default covers a null value, although the LiveData starts non-null.
     */
    private fun currentUiStateOrDefault(): UiState {
        return uiStateState.value ?: UiState()
    }

    private fun postUiState(uiState: UiState) {
        uiStateState.value = uiState
    }

    /**
     * Tracking is skipped when either the flow or its tracker is null.
     */
    private fun trackEvent(flow: Flow?, event: ReadIDEvent) {
        flow?.readIDTracker?.trackEvent(event)
    }

    data class UiState(
        val hasFullyReadDocument: Boolean = false,
    )
}
