package viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.result.pages.FlowStateHelper
import pages.PageCaptureConfigurations
import pages.PageCaptureMapper
import app.result.pages.PageSides
import app.result.pages.PageTypeResolver
import app.result.pages.VizFlowPolicy
import providers.UseCaseProvider
import app.screens.ConfirmationFragment
import app.screens.DocumentSelectionFragment
import app.screens.InstructionAnimationFragment
import app.screens.VizScanFragment
import nextscreen.NextScreenDeterminer
import com.pelmelin.core.ServiceLocator
import com.pelmelin.core.configuration.DocumentInfo
import com.pelmelin.core.configuration.EDLNFCAccessKey
import com.pelmelin.core.configuration.ICAONFCAccessKey
import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.configuration.NFCAccessKey
import com.pelmelin.core.configuration.PageType
import com.pelmelin.core.events.ScreenPresented
import com.pelmelin.core.events.VIZManualCaptureClicked
import com.pelmelin.core.events.VIZProcessFinished
import com.pelmelin.core.events.VIZScanFinished
import com.pelmelin.core.events.VIZSecondCaptureReason
import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.flows.base.NFCFlowInterface
import com.pelmelin.core.flows.base.NFCWithVIZBothSidesFlowInterface
import com.pelmelin.core.flows.base.NFCWithVIZFallbackFlowInterface
import com.pelmelin.core.flows.base.VIZFlowInterface
import com.pelmelin.core.flows.base.VIZOnlyBothSidesFlowInterface
import com.pelmelin.core.repositories.InstructionsRepository
import com.pelmelin.core.repositories.LoggingRepository
import com.pelmelin.core.repositories.NFCInfoRepository
import com.pelmelin.core.repositories.ReadIDDataRepository
import com.pelmelin.core.repositories.SessionRepository
import com.pelmelin.core.results.FailureReason
import com.pelmelin.core.results.Screen
import com.pelmelin.core.utils.LogUtils
import com.pelmelin.core.utils.NavigationRequest
import com.pelmelin.core.utils.SessionError
import com.pelmelin.core.viewmodels.NavigatableViewModel
import com.pelmelin.mrz.results.CaptureMode
import com.pelmelin.mrz.results.CaptureResult
import com.pelmelin.mrz.results.VIZResult
import com.pelmelin.mrz.results.VIZResultFactory
import kotlinx.coroutines.launch
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.ocr.engine.mrz.AllDataFactory
import nl.galtatia.ocr.engine.mrz.MRZData
import nl.galtatia.ocr.engine.mrz.cnis.CNISData
import nl.galtatia.ocr.engine.mrz.edl.EDLData
import nl.galtatia.ocr.engine.mrz.edl.EDLFraData
import nl.galtatia.ocr.engine.mrz.icao.TD1Data
import nl.galtatia.ocr.engine.mrz.icao.TD3Data
import nl.galtatia.ocr.engine.mrz.icao.TDData
import nl.galtatia.ocr.vizcapture.api.CaptureRequestConfiguration
import nl.galtatia.ocr.vizcapture.api.PageCaptureConfiguration
import nl.galtatia.ocr.vizcapture.api.PageCaptureOption
import nl.galtatia.ocr.vizcapture.api.QRCodeResult

class VIZViewModel(
    private val readIDDataRepository: ReadIDDataRepository = ServiceLocator.INSTANCE.readIDDataRepository,
    private val instructionsRepository: InstructionsRepository = ServiceLocator.INSTANCE.instructionsRepository,
    private val loggingRepository: LoggingRepository = ServiceLocator.INSTANCE.loggingRepository,
    private val nfcInfoRepository: NFCInfoRepository = ServiceLocator.INSTANCE.getNFCInfoRepository(),
    private val sessionRepository: SessionRepository = ServiceLocator.INSTANCE.sessionRepository,
    private val determineNextScreenAfterVIZScanUseCase: NextScreenDeterminer = UseCaseProvider.nextScreenDeterminer(),
) : NavigatableViewModel() {
    /**
     * Counts back-page captures that lacked the personal number; see handlePersonalNumber.
     */
    private var personalNumberAttempts = 0

    private val mutableUiState = MutableLiveData(UiState())
    val uiState: LiveData<UiState> = mutableUiState

    enum class ChipStatus {
        OK,
        NO_CHIP_WITH_FALLBACK,
        NO_CHIP_WITHOUT_FALLBACK,
    }

    /**
     * A single immutable snapshot; every change goes through copy and postUiState.
     */
    data class UiState(
        val isLoading: Boolean = false,
        val hasValidatedVizResult: Boolean = false,
        val storedVizResult: ChipStatus? = null,
        val isCameraPermissionRequested: Boolean = false,
        val vizCaptureRequested: CaptureSetup? = null,
    )

    /**
     * Consumed by the UI to start the SDK capture, and cleared again with clearCaptureRequest.
     */
    class CaptureSetup(
        val readIDSession: ReadIDSession,
        val pageCaptureConfigurations: List<PageCaptureConfiguration>,
        val captureRequestConfiguration: CaptureRequestConfiguration,
    )

    /**
     * Determines the page type for a captured VIZ page.
     *
     * Uses the page type from the capture configuration when available; otherwise resolves it
     * from the current flow, document types and previously captured page type.
     *
     * @return the resolved [PageType] for the captured page.
     */
    private fun resolvePageType(configuration: PageCaptureConfiguration?): PageType {
        /**
         * A page type derived from the configuration takes precedence over the flow-based guess.
         */
        return PageCaptureMapper.pageTypeOf(configuration)
            ?: PageTypeResolver.instance.firstPageType(
                readIDDataRepository.flow,
                readIDDataRepository.internalDocumentTypes,
                readIDDataRepository.lastPageType,
            )
    }

    /**
     * Builds the [VIZResult] for the current capture and persists it to the repository.
     *
     * Without a prior VIZ result, creates a fresh [VIZResult].
     * With a prior VIZ result (e.g. front scanned before), merges the new data with
     * the existing result.
     *
     * @param capture the converted capture result for the current page
     * @param isFrontPage true for front pages, false for back pages
     * @param mrzData parsed MRZ data, or null if not available
     * @param accessKey the NFC access key, or null if not available
     * @param documentInfo metadata extracted from the MRZ, or null if not available
     * @param nfcInfo NFC-related info including chip support and document location
     * @return the new or updated [VIZResult] that has been stored in the repository
     */
    private fun buildVizResult(
        capture: CaptureResult,
        isFrontPage: Boolean,
        mrzData: MRZData?,
        accessKey: NFCAccessKey?,
        documentInfo: DocumentInfo?,
        nfcInfo: NFCInfoRepository.NFCInfo,
    ): VIZResult {
        val existingResult = FlowStateHelper.getVizResult(readIDDataRepository)
        val newResult = if (existingResult == null) {
            VIZResultFactory.INSTANCE.createVIZResult(
                readIDDataRepository.readIDSession,
                mrzData,
                if (isFrontPage) capture else null,
                if (isFrontPage) null else capture,
                accessKey,
                documentInfo,
                nfcInfo.nfcChipSupport,
                nfcInfo.documentNFCLocation,
                nfcInfo.deviceNFCLocation,
            )
        } else {
            // Merging with the stored result keeps the other side's capture. Absent MRZ data,
            // access key and document info are taken from the earlier page, so a back page without
            // an MRZ keeps the front page's values.
            VIZResultFactory.INSTANCE.createVIZResult(
                readIDDataRepository.readIDSession,
                mrzData ?: existingResult.mrzData,
                if (isFrontPage) capture else existingResult.frontCaptureResult,
                if (isFrontPage) existingResult.backCaptureResult else capture,
                accessKey ?: existingResult.nfcAccessKey,
                documentInfo ?: existingResult.documentInfo,
                if (mrzData != null) {
                    nfcInfo.nfcChipSupport
                } else {
                    existingResult.nfcChipSupport
                },
                if (mrzData != null) {
                    nfcInfo.documentNFCLocation
                } else {
                    existingResult.documentNFCLocation
                },
                nfcInfo.deviceNFCLocation,
            )
        }
        readIDDataRepository.setResult(newResult)
        return newResult
    }

    /**
     * Extracts MRZ data from the [CaptureResult] SDK result, if applicable.
     *
     * Checks that the page capture configuration includes [PageCaptureOption.HAS_MRZ]
     * and that a machine readable zone is present on the SDK result. If both conditions are met and
     * the MRZ data can be parsed, returns the parsed [MRZData]; otherwise returns null.
     */
    private fun extractMrzData(
        result: nl.galtatia.ocr.vizcapture.api.CaptureResult,
        configuration: PageCaptureConfiguration?,
    ): MRZData? {
        // Pages not configured with HAS_MRZ never yield MRZ data, even if the SDK read one.
        if (configuration == null ||
            !configuration.pageCaptureOptions.contains(PageCaptureOption.HAS_MRZ)
        ) {
            return null
        }

        val mrzString = result.machineReadableZone ?: return null
        val allDataFactory = AllDataFactory()
        // canCreate is checked first so an unparseable MRZ yields null instead of reaching create.
        return if (allDataFactory.canCreate(mrzString)) {
            allDataFactory.create(mrzString)
        } else {
            null
        }
    }

    /**
     * Builds an [NFCAccessKey] and [DocumentInfo] from the parsed MRZ data.
     *
     * Returns null values when the MRZ data is not of a supported type.
     */
    private fun buildNfcAccessKeyAndInfo(
        mrzData: MRZData?,
        documentType: InternalDocumentType,
    ): Pair<NFCAccessKey?, DocumentInfo?> {
        var nfcAccessKey: NFCAccessKey? = null
        var documentInfo: DocumentInfo? = null

        when (mrzData) {
            is TDData -> {
                // Document info is built for every TDData, but only supported document types get
                // an access key.
                if (supportsNfcAccessKey(documentType)) {
                    nfcAccessKey = ICAONFCAccessKey(
                        mrzData.documentNumber,
                        mrzData.dateOfBirth,
                        mrzData.dateOfExpiry,
                        documentType.toDocumentType(),
                    )
                }
                documentInfo = DocumentInfo(
                    mrzData.documentCode,
                    mrzData.issuingCountry,
                    mrzData.dateOfBirth,
                    mrzData.dateOfExpiry,
                )
            }

            is CNISData -> {
                // CNIS data gives document info with no expiry and never an access key.
                documentInfo = DocumentInfo(mrzData.documentCode, mrzData.issuingCountry, mrzData.dateOfBirth, null)
            }

            is EDLData -> {
                nfcAccessKey = when (mrzData) {
                    // The first MRZ line is used as the access key. EDLFraData gets no key, but
                    // its document info is still built below.
                    !is EDLFraData -> EDLNFCAccessKey(mrzData.lines[0])
                    else -> null
                }
                // Data code and version code are cut from the first four characters of the
                // discretionary data. A string shorter than four characters makes substring throw
                // StringIndexOutOfBoundsException.
                val dataCode = mrzData.discretionaryData.substring(0, 3)
                val versionCode = mrzData.discretionaryData.substring(3, 4)
                documentInfo = DocumentInfo(mrzData.documentCode, dataCode, versionCode)
            }

            else -> { /* Unsupported or missing MRZ data */ }
        }

        return nfcAccessKey to documentInfo
    }

    /**
     * Checks whether a fallback is required for NFC-with-VIZ-fallback flows.
     *
     * A fallback is required when no NFC access key is available (missing MRZ)
     * or when the device does not have an NFC adapter.
     */
    private fun checkFallbackRequirements(flow: Flow?) {
        // Only VIZ-fallback flows can require a fallback; others return without changes.
        if (flow !is NFCWithVIZFallbackFlowInterface) return

        if (readIDDataRepository.nfcAccessKey == null) {
            // A missing access key is checked first, so "missing_mrz" wins over "no_nfc_support"
            // when both apply.
            readIDDataRepository.isFallbackRequired = true
            VizFlowPolicy.trackEvent(flow, VIZSecondCaptureReason("missing_mrz"))
        } else if (!nfcInfoRepository.hasNfcAdapter()) {
            readIDDataRepository.isFallbackRequired = true
            VizFlowPolicy.trackEvent(flow, VIZSecondCaptureReason("no_nfc_support"))
        }
    }

    /**
     * Returns whether the given [InternalDocumentType] is eligible for NFC access keys.
     *
     * Access keys can be constructed for passports, TD1 cards, and TD2 cards.
     */
    private fun supportsNfcAccessKey(type: InternalDocumentType): Boolean {
        return type == InternalDocumentType.PASSPORT ||
            type == InternalDocumentType.IDENTITY_CARD_TD1 ||
            type == InternalDocumentType.IDENTITY_CARD_TD2
    }

    /**
     * Checks whether a QR code is still required to obtain the personal number of a Dutch
     * TD1 or TD3 document, i.e. the personal number is neither in the MRZ optional data
     * nor in the scanned QR code.
     *
     * @param flow the current flow, or null
     * @param mrzData parsed MRZ data, used to inspect the MRZ fields
     * @param qrCodeResult the currently captured QR code result, if any
     * @return true if additional QR code capture is required to obtain the personal number
     */
    private fun requiresQrCode(flow: Flow?, mrzData: MRZData?, qrCodeResult: QRCodeResult?): Boolean {
        // When this page has no MRZ, the stored result's MRZ is inspected instead, so a back page
        // is judged against the front page's data.
        val mrzData = mrzData ?: FlowStateHelper.getVizResult(readIDDataRepository)?.mrzData

        if (!VizFlowPolicy.requiresPersonalNumber(flow)) {
            return false
        }
        val isTd1OrTd3 = mrzData is TD1Data || mrzData is TD3Data
        if (!isTd1OrTd3) {
            return false
        }

        val (issuerCountry, documentCode, optionalData) = (mrzData as TDData).let {
            when (it) {
                is TD1Data -> Triple(it.issuingCountry, it.documentCode, it.optionalData)
                is TD3Data -> Triple(it.issuingCountry, null, it.optionalData + it.optionalDataCheckDigit)
                else -> return false
            }
        }

        val hasPlainDocumentCode = documentCode == null || documentCode == "I<"
        val isNlDocument = issuerCountry == "NLD"

        if (hasPlainDocumentCode && isNlDocument) {
            // Nine digits, one or more '<' fillers, then one digit. In the TD1 case the optional
            // data itself must end in a digit to match.
            val mrzPersonalNumberRegex = "^\\d{9}<+\\d$"
            val qrCodeNineDigitsRegex = "^\\d{9}$"

            val hasPersonalNumberInMrz = Regex(mrzPersonalNumberRegex).matches(optionalData)
            val scannedQrIsNineDigits =
                qrCodeResult?.value?.let { Regex(qrCodeNineDigitsRegex).matches(it) } == true

            // A QR code is still needed only when neither source holds the number. A matching QR
            // scan or a matching MRZ field each make this false.
            return !scannedQrIsNineDigits && !hasPersonalNumberInMrz
        }

        return false
    }

    /**
     * Handles a personal number capture attempt on the document back page.
     *
     * Returns true if the capture data should be accepted (e.g. personal number present or
     * not required). Returns false if the capture should be retried because a personal
     * number was required but missing on the back, subject to the [personalNumberAttempts]
     * limit of 3.
     */
    private fun handlePersonalNumber(
        flow: Flow?,
        captureResult: nl.galtatia.ocr.vizcapture.api.CaptureResult,
        configuration: PageCaptureConfiguration?,
        mrzData: MRZData?,
    ): Boolean {
        // Without a configuration, or when no QR code is needed, the capture is accepted and any
        // earlier QR requirement is cleared.
        if (configuration == null ||
            !requiresQrCode(flow, mrzData, captureResult.qrCodeResult)
        ) {
            readIDDataRepository.isQrCodeRequired = false
            return true
        }

        // Configurations are matched by description. On the passport front page the capture is
        // always accepted and the QR requirement is only flagged for a later capture.
        if (configuration.description == PageCaptureConfiguration.PASSPORT_DATA_PAGE_FRONT.description) {
            readIDDataRepository.isQrCodeRequired = true
            // Both-sides flows capture the back anyway, so no second-capture reason is tracked for
            // them.
            if (flow is VIZOnlyBothSidesFlowInterface || flow is NFCWithVIZBothSidesFlowInterface) {
                return true
            }

            VizFlowPolicy.trackEvent(flow, VIZSecondCaptureReason("personal_number_required"))
            return true
        } else if (configuration.description == PageCaptureConfiguration.IDENTITY_CARD_TD1_BACK.description ||
            configuration.description == PageCaptureConfiguration.PASSPORT_DATA_PAGE_BACK.description
        ) {
            // The counter survives across captures and is only zeroed by
            // resetPersonalNumberAttempts. Attempts 1 and 2 clear the result and ask for a retry;
            // attempt 3 accepts the capture without the number.
            personalNumberAttempts++
            val output = "No personal number in attempt $personalNumberAttempts/3."
            if (personalNumberAttempts < 3) {
                LogUtils.d("viz_scan", "$output Retry VIZ capture.")
                // The stored result is cleared so the retried capture starts a fresh VIZResult
                // instead of merging into this one.
                FlowStateHelper.clearVizResult(readIDDataRepository)
                readIDDataRepository.isQrCodeRequired = true
                return false
            } else {
                LogUtils.d("viz_scan", "$output Ignoring missing personal number.")
                readIDDataRepository.isQrCodeRequired = false
            }
        }

        return true
    }

    /**
     * Called when the user cancels the VIZ scan.
     *
     * Tracks the cancelled scan event and, if no other screen will follow (instructions,
     * document selection, or a partially scanned result exist), also tracks the process
     * finished event.
     */
    fun onScanCancelled() {
        val flow = readIDDataRepository.flow ?: return
        VizFlowPolicy.trackEvent(flow, VIZScanFinished("cancelled"))

        val vizResult = FlowStateHelper.getVizResult(readIDDataRepository)

        val shouldShowInstructions = instructionsRepository.shouldShowVizInstructions(
            flow,
            readIDDataRepository.internalDocumentType,
        )
        // Any captured side means a confirmation or rescan screen will follow, so the process is
        // not reported as finished.
        val hasScannedResults = vizResult?.frontCaptureResult != null || vizResult?.backCaptureResult != null

        // The cast requires any flow reaching this point to implement VIZFlowInterface; other
        // flows throw ClassCastException.
        if (!shouldShowInstructions &&
            !(flow as VIZFlowInterface).shouldShowDocumentSelection() &&
            !hasScannedResults
        ) {
            VizFlowPolicy.trackEvent(flow, VIZProcessFinished())
        }
    }

    /**
     * Called when the VIZ capture completes successfully.
     *
     * Tracks the manual capture click (if applicable) and the scan-succeeded event
     * with the detected document type and last page type.
     */
    fun onScanSucceeded() {
        val flow = readIDDataRepository.flow ?: return
        val vizResult = FlowStateHelper.getVizResult(readIDDataRepository)

        if (vizResult != null) {
            val frontResult = vizResult.frontCaptureResult
            val backResult = vizResult.backCaptureResult
            // Since && binds tighter than ||, this reads (front manual and no back) or (back
            // manual). When both sides exist, only the back page's capture mode counts.
            val captureManual =
                frontResult?.captureMode == CaptureMode.MANUAL &&
                    backResult == null ||
                backResult?.captureMode == CaptureMode.MANUAL
            if (captureManual) {
                VizFlowPolicy.trackEvent(flow, VIZManualCaptureClicked())
            }
        }

        VizFlowPolicy.trackEvent(
            flow,
            VIZScanFinished(
                "succeeded",
                readIDDataRepository.internalDocumentType,
                readIDDataRepository.lastPageType,
            ),
        )
    }

    /**
     * Requests a VIZ capture.
     *
     * Builds the page capture configurations and request configuration based on the current
     * flow, session, and repository state, restarts the analytics session and posts a
     * [CaptureSetup] to the UI state.
     */
    fun startVizCapture() {
        // Without a session or flow nothing is posted and no capture starts.
        val session = readIDDataRepository.readIDSession ?: return
        val flow = readIDDataRepository.flow ?: return
        val pageCaptureConfigurations =
            PageCaptureConfigurations.pageCaptureConfigurations(
                flow,
                readIDDataRepository.internalDocumentTypes,
                readIDDataRepository.lastPageType,
            )
        val captureRequestConfiguration =
            PageCaptureConfigurations.captureRequestConfiguration(
                flow,
                readIDDataRepository.isQrCodeRequired,
            )
        val captureSetup = CaptureSetup(
            readIDSession = session,
            pageCaptureConfigurations = pageCaptureConfigurations,
            captureRequestConfiguration = captureRequestConfiguration,
        )
        // Analytics is restarted with the session before the UI is told to start capturing.
        loggingRepository.restartAnalytics(session)
        postUiState(currentUiState().copy(vizCaptureRequested = captureSetup))
    }

    /**
     * Called when a screen is presented to the user.
     *
     * Tracks the screen-presented event with the current document type and resolved page type.
     */
    fun onScreenPresented(screenName: String) {
        val flow = readIDDataRepository.flow ?: return
        val documentType = readIDDataRepository.internalDocumentType
        val types = readIDDataRepository.internalDocumentTypes
        val firstPageType = PageTypeResolver.instance.firstPageType(flow, types, readIDDataRepository.lastPageType)
        VizFlowPolicy.trackEvent(
            flow,
            ScreenPresented(screenName, documentType, firstPageType),
        )
    }

    /**
     * Called when the VIZ capture completes successfully.
     *
     * Resolves the page type, parses MRZ data, extracts access keys and handles personal number
     * capture. If the capture has to be retried, prepares a new capture; otherwise builds a
     * [VIZResult] and posts the resulting [ChipStatus] to the UI state.
     */
    fun onCaptureCompleted(captureResult: nl.galtatia.ocr.vizcapture.api.CaptureResult) {
        LogUtils.d("viz_scan", "Store VIZ data")
        val captureConfiguration = captureResult.pageCaptureConfiguration
        val lastPageType = resolvePageType(captureConfiguration)
        LogUtils.d("viz_scan", "Scanned page type: $lastPageType")

        val documentType = InternalDocumentType.fromPageType(lastPageType)
        readIDDataRepository.internalDocumentType = documentType
        readIDDataRepository.lastPageType = lastPageType
        // Page type and document type are saved before MRZ handling, so they persist even when the
        // capture is later retried.
        readIDDataRepository.saveSessionState()

        val features = captureResult.features
        // Without features no images are extracted, and the mapper receives nulls.
        val faceImage = if (features != null) captureResult.extractFeature(features.faceImage) else null
        val mrzImage = if (features != null) captureResult.extractFeature(features.mrz) else null
        val qrCodeImage = if (features != null) captureResult.extractFeature(features.qrCode) else null
        val mrzData = extractMrzData(captureResult, captureConfiguration)
        val (nfcAccessKey, documentInfo) = buildNfcAccessKeyAndInfo(mrzData, documentType)
        // NFC access data is only overwritten when this page yielded MRZ data, so a back page
        // without an MRZ keeps the front page's key.
        if (mrzData != null) {
            readIDDataRepository.setNfcAccessData(nfcAccessKey, documentInfo)
        }
        val flow = readIDDataRepository.flow
        // This must run after setNfcAccessData because it reads the access key from the
        // repository, not the local value.
        checkFallbackRequirements(flow)

        if (!handlePersonalNumber(
                flow,
                captureResult,
                captureConfiguration,
                mrzData,
            )
        ) {
            // On retry no VIZResult is built and no chip status is posted. The capture is
            // restarted through the session check.
            prepareForCapture()
            return
        }

        val sdkResult =
            PageCaptureMapper.toCaptureResult(
                captureResult,
                faceImage,
                mrzImage,
                qrCodeImage,
            )
        // The result counts as validated before the asynchronous build finishes, while loading
        // stays true until the chip status is posted.
        postUiState(currentUiState().copy(isLoading = true, hasValidatedVizResult = true))
        viewModelScope.launch {
            // documentInfo may be null here, for example on a page without an MRZ.
            val nfcInfo = nfcInfoRepository.getAllInfo(documentInfo)
            val vizResult = buildVizResult(
                capture = sdkResult,
                isFrontPage = PageSides.isFrontPage(lastPageType),
                mrzData = mrzData,
                accessKey = nfcAccessKey,
                documentInfo = documentInfo,
                nfcInfo = nfcInfo,
            )
            // OK when the flow needs no chip, an access key exists, or both sides were captured.
            // Otherwise the status depends on whether the flow offers a VIZ fallback.
            val nfcStatus = if (flow !is NFCFlowInterface || nfcAccessKey != null ||
                (vizResult.frontCaptureResult != null && vizResult.backCaptureResult != null)
            ) {
                ChipStatus.OK
            } else if (flow is NFCWithVIZFallbackFlowInterface) {
                ChipStatus.NO_CHIP_WITH_FALLBACK
            } else {
                ChipStatus.NO_CHIP_WITHOUT_FALLBACK
            }

            postUiState(currentUiState().copy(isLoading = false, storedVizResult = nfcStatus))
        }
    }

    /**
     * Navigates forward from the VIZ scan screen based on the current flow state.
     *
     * Determines the next fragment using the following priority:
     * 1. Instruction animation (if instructions should be shown)
     * 2. If a page was scanned: the confirmation screen, or otherwise a new VIZ scan after
     *    clearing the stored result
     * 3. Document selection (if the flow shows document selection)
     * 4. Cancel with a user-cancelled failure
     */
    fun navigateFromVizScan() {
        val flow = readIDDataRepository.flow ?: return
        val lastPageType = readIDDataRepository.lastPageType
        val navigationRequest =
            when {
                instructionsRepository.shouldShowVizInstructions(
                    flow,
                    readIDDataRepository.internalDocumentType,
                ) -> {
                    // Instructions
                    NavigationRequest.ToFragment(InstructionAnimationFragment::class.java, true)
                }

                // A non-null last page type means a page was captured in this session.
                lastPageType != null -> {
                    val isResultComplete =
                        VizFlowPolicy.shouldShowConfirmation(
                            flow,
                            FlowStateHelper.getVizResult(readIDDataRepository),
                            lastPageType,
                        )
                    if (isResultComplete) {
                        NavigationRequest.ToFragment(ConfirmationFragment::class.java, true)
                    } else {
                        // An incomplete result is discarded before rescanning so the new capture
                        // does not merge into it.
                        FlowStateHelper.clearVizResult(readIDDataRepository)
                        NavigationRequest.ToFragment(VizScanFragment::class.java, true)
                    }
                }

                flow is VIZFlowInterface && flow.shouldShowDocumentSelection() -> {
                    NavigationRequest.ToFragment(DocumentSelectionFragment::class.java, true)
                }

                else -> {
                    NavigationRequest.CancelWithFailure(FailureReason.USER_CANCELLED)
                }
            }
        navigateTo(navigationRequest)
    }

    fun clearCameraPermissionRequest() {
        postUiState(currentUiState().copy(isCameraPermissionRequested = false))
    }

    fun resetStoredResult() {
        postUiState(currentUiState().copy(storedVizResult = null))
    }

    fun resetValidatedVizResult() {
        postUiState(currentUiState().copy(hasValidatedVizResult = false))
    }

    fun clearCaptureRequest() {
        postUiState(currentUiState().copy(vizCaptureRequested = null))
    }

    /**
     * Prepares the session for VIZ capture by verifying the session is still valid.
     *
     * If the session is no longer available, cancels with a SESSION_EXPIRED failure.
     * If successful, posts a camera-permission-requested state. If retrieving the session
     * fails, navigates to a session error that can retry this preparation.
     */
    fun prepareForCapture() {
        viewModelScope.launch {
            postUiState(currentUiState().copy(isLoading = true))
            try {
                val session = sessionRepository.retrieveSession()
                if (session == null) {
                    navigateTo(
                        NavigationRequest.CancelWithFailure(FailureReason.SESSION_EXPIRED),
                    )
                } else {
                    postUiState(currentUiState().copy(isCameraPermissionRequested = true))
                }
            } catch (exception: Exception) {
                // The error screen gets this function as its retry action, so retrying repeats the
                // whole session check.
                navigateTo(
                    NavigationRequest.ErrorOnSession(
                        SessionError.RETRIEVE,
                        exception,
                        ::prepareForCapture,
                    ),
                )
            }
            // Loading is cleared after every branch, including after navigation away or to the
            // error screen.
            postUiState(currentUiState().copy(isLoading = false))
        }
    }

    /**
     * Resets the personal number attempt counter to zero.
     */
    fun resetPersonalNumberAttempts() {
        personalNumberAttempts = 0
    }

    /**
     * Clears the stored VIZ result from the repository.
     */
    fun clearVizResult() {
        FlowStateHelper.clearVizResult(readIDDataRepository)
    }

    /**
     * Determines the next screen to show after the VIZ scan and navigates to it.
     *
     * Delegates to the configured [NextScreenDeterminer] to resolve the next navigation
     * request. Shows a loading indicator while the determination is in progress.
     */
    fun continueToNextScreen() {
        viewModelScope.launch {
            postUiState(currentUiState().copy(isLoading = true))
            val navigationRequest =
                determineNextScreenAfterVIZScanUseCase.determineNext(Screen.VIZ_SCAN, ::continueToNextScreen)
            postUiState(currentUiState().copy(isLoading = false))

            // A null request leaves the user on the current screen with loading cleared.
            if (navigationRequest != null) {
                navigateTo(navigationRequest)
            }
        }
    }

    private fun postUiState(state: UiState) {
        // LiveData.setValue must run on the main thread; callers here either run there or use
        // viewModelScope, which dispatches on the main thread.
        mutableUiState.value = state
    }

    /**
     * Falls back to defaults if the LiveData value is ever null.
     */
    private fun currentUiState(): UiState = mutableUiState.value ?: UiState()
}
