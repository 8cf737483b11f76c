/*
 * Backs the VIZ confirmation screen. At construction it reads the current flow and the capture
 * result of the last scanned page from the repository, and publishes the result page items once.
 * The screen can then report that it was presented, restart scanning, or ask the next-screen
 * determiner where to go. While that lookup runs, uiState carries a loading flag.
 */
package app.readid.animation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import common.Strings
import providers.UseCaseProvider
import app.result.pages.FlowStateHelper
import app.result.pages.PageSides
import app.result.pages.ResultPageItems
import app.result.pages.VizFlowPolicy
import app.screens.VizScanFragment
import com.pelmelin.core.ServiceLocator
import com.pelmelin.core.events.ScreenPresented
import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.repositories.ReadIDDataRepository
import com.pelmelin.core.resultpage.model.ResultPageItem
import com.pelmelin.core.resultpage.model.ResultPageText
import com.pelmelin.core.results.Screen
import com.pelmelin.core.utils.NavigationRequest
import com.pelmelin.core.viewmodels.NavigatableViewModel
import com.pelmelin.mrz.results.CaptureResult
import kotlinx.coroutines.launch
import nextscreen.NextScreenDeterminer

class VizConfirmationViewModel(
    private val readIDDataRepository: ReadIDDataRepository = ServiceLocator.INSTANCE.readIDDataRepository,
    private val determineNextScreenAfterVIZScanUseCase: NextScreenDeterminer = UseCaseProvider.nextScreenDeterminer()
) : NavigatableViewModel() {

    private val _resultPageItems = MutableLiveData<List<ResultPageItem>>()
    val resultPageItems: LiveData<List<ResultPageItem>> = _resultPageItems

    private val _uiState = MutableLiveData(UiState(isLoading = false))
    val uiState: LiveData<UiState> = _uiState

    /**
     * Falls back to a not-loading state if the live value is null, so copy always has a base.
     */
    private val currentUiState: UiState
        get() = _uiState.value ?: UiState(isLoading = false)

    init {
        val flow = readIDDataRepository.flow
        var currentCaptureResult: CaptureResult? = null
        val vizResult = FlowStateHelper.getVizResult(readIDDataRepository)
        // A null last page type counts as a back page, so the back capture result is used.
        val isFrontPage = readIDDataRepository.lastPageType?.let { PageSides.isFrontPage(it) } ?: false

        if (isFrontPage) {
            currentCaptureResult = vizResult?.frontCaptureResult
        } else {
            currentCaptureResult = vizResult?.backCaptureResult
        }

        _resultPageItems.value = buildResultPageItems(flow, currentCaptureResult, isFrontPage)
    }

    private fun buildResultPageItems(
        flow: Flow?,
        currentCaptureResult: CaptureResult?,
        isFrontPage: Boolean
    ): List<ResultPageItem> {
        val items = mutableListOf<ResultPageItem>()
        // Without a flow or a capture result the screen gets an empty list, not even the
        // confirmation text.
        val activeFlow = flow ?: return emptyList()
        val captureResult = currentCaptureResult ?: return emptyList()

        // The order is fixed: confirmation text first, then the VIZ image section, the face image
        // and the QR code image, each added only if the policy allows it for this flow and
        // capture.
        items.add(
            ResultPageText(
                activeFlow.uiResources,
                Strings.vizConfirmationText
            )
        )

        if (VizFlowPolicy.shouldShowVizImageOnConfirmation(activeFlow, captureResult)) {
            ResultPageItems.addVizImageSection(items, activeFlow.uiResources, captureResult, isFrontPage)
        }
        if (VizFlowPolicy.hasFaceImageOnConfirmation(activeFlow, captureResult)) {
            ResultPageItems.addFaceImage(items, captureResult, isFrontPage)
        }
        if (VizFlowPolicy.hasQrCodeImageOnConfirmation(activeFlow, captureResult)) {
            ResultPageItems.addQrCodeImage(items, captureResult, isFrontPage)
        }

        return items
    }

    fun reportScreenPresented(screenName: String) {
        VizFlowPolicy.trackEvent(
            readIDDataRepository.flow,
            ScreenPresented(
                screenName,
                readIDDataRepository.internalDocumentType,
                readIDDataRepository.lastPageType
            )
        )
    }

    fun navigateToStart() {
        // Clears the stored VIZ result before navigating, so the previous capture is no longer in
        // the repository when the scan screen opens.
        FlowStateHelper.clearVizResult(readIDDataRepository)
        navigateTo(
            NavigationRequest.ToFragment(
                VizScanFragment::class.java,
                true
            )
        )
    }

    /**
     * Loading is true only while determineNext runs. The method passes itself as the retry
     * callback, so a retry repeats the same loading and navigation steps. A null request leaves
     * the screen in place with loading cleared.
     */
    fun continueToNextScreen() {
        viewModelScope.launch {
            _uiState.value = currentUiState.copy(isLoading = true)
            val navigationRequest = determineNextScreenAfterVIZScanUseCase.determineNext(
                Screen.VIZ_CONFIRMATION,
                onRetryNavigation = ::continueToNextScreen
            )
            _uiState.value = currentUiState.copy(isLoading = false)

            navigationRequest?.let { navigateTo(it) }
        }
    }

    data class UiState(val isLoading: Boolean = false)
}
