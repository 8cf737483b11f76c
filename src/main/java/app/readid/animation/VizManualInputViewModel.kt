/*
 * Backs a two-page manual entry screen where the user types either MRZ data or a card access
 * number (CAN), from which an NFC access key is built. For driving licences the MRZ page takes one
 * 30-character line; for other documents it takes a document number plus two six-character dates.
 * Each input callback replaces the stored raw text and recomputes per-field error string ids into
 * the page-state LiveData. It also sets the button flag in UiState. storeData turns the chosen
 * page's text into an access key, saves it in ReadIDDataRepository, then fetches NFC info in a
 * coroutine and stores a VIZ result before raising hasNfcAccessKey.
 */
package app.readid.animation

import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.resources.ids.PageTypeStrings
import app.screens.BacManualInputFragment
import app.screens.ManualInputBacFragment
import com.pelmelin.core.ServiceLocator
import com.pelmelin.core.configuration.CANNFCAccessKey
import com.pelmelin.core.configuration.DateFormat
import com.pelmelin.core.configuration.DocumentInfo
import com.pelmelin.core.configuration.EDLNFCAccessKey
import com.pelmelin.core.configuration.ICAONFCAccessKey
import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.configuration.ManualInputMode
import com.pelmelin.core.configuration.NFCAccessKey
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.flows.base.NFCWithAccessControlFlowInterface
import com.pelmelin.core.fragments.BasePagerFragment
import com.pelmelin.core.repositories.LoggingRepository
import com.pelmelin.core.repositories.NFCInfoRepository
import com.pelmelin.core.repositories.ReadIDDataRepository
import com.pelmelin.core.repositories.ResourcesRepository
import com.pelmelin.core.utils.FormatUtils
import com.pelmelin.mrz.results.VIZResultFactory
import kotlinx.coroutines.launch

/**
 * Every dependency defaults to the ServiceLocator instance, so a caller may pass its own
 * repositories instead.
 */
internal class VizManualInputViewModel(
    private val readIDDataRepository: ReadIDDataRepository = ServiceLocator.INSTANCE.readIDDataRepository,
    private val nfcInfoRepository: NFCInfoRepository = ServiceLocator.INSTANCE.nfcInfoRepository,
    private val loggingRepository: LoggingRepository = ServiceLocator.INSTANCE.loggingRepository,
    private val resourcesRepository: ResourcesRepository = ServiceLocator.INSTANCE.resourcesRepository,
) : ViewModel() {

    /**
     * isLoading is true from the start of storeData until its coroutine finishes. hasNfcAccessKey
     * turns true only after the result is stored, and clearUiState lowers it again.
     */
    data class UiState(
        val isLoading: Boolean = false,
        val isButtonEnabled: Boolean = false,
        val hasNfcAccessKey: Boolean = false,
    )

    /**
     * The error fields hold string resource ids, and 0 means no error. x is the placeholder text
     * loaded from resources that isDateValid accepts at the end of a date part. When showMrzFields
     * is true, onMrzEntered fills only mrzError.
     */
    data class MrzPageState(
        val uiResources: UIResources,
        val dateFormat: DateFormat,
        val x: String,
        val showMrzFields: Boolean,
        @StringRes val mrzError: Int = 0,
        @StringRes val documentNumberError: Int = 0,
        @StringRes val dateOfBirthError: Int = 0,
        @StringRes val dateOfExpiryError: Int = 0,
    )

    data class CanPageState(
        val uiResources: UIResources,
        @StringRes val canLabelTextId: Int,
        @StringRes val aboutTextId: Int,
        @StringRes val canError: Int = 0,
    )

    /**
     * This is evaluated during construction before the LiveData fields below exist, which works
     * because buildPages only reads the repository.
     */
    val pages: List<BasePagerFragment.Page> = buildPages()

    private val uiState = MutableLiveData(UiState())
    val uiStateLiveData: LiveData<UiState> = uiState

    /**
     * This stays unset while the repository has no flow; currentMrzPageState then retries building
     * it on each input.
     */
    private val mrzPageState = MutableLiveData<MrzPageState?>()
    val mrzPageLiveData: LiveData<MrzPageState?> = mrzPageState

    private val canPageState = MutableLiveData<CanPageState?>()
    val canPageLiveData: LiveData<CanPageState?> = canPageState

    /**
     * This is replaced as a whole on every onMrzEntered call, so it always holds the latest text
     * of all four fields.
     */
    private var mrzData: MrzData = MrzData()
    private var cardAccessNumber: CardAccessNumber = CardAccessNumber()

    /**
     * If the flow is null at this point, both page states stay empty until an input callback
     * rebuilds them.
     */
    init {
        buildMrzPageState()
        buildCanPageState()
    }

    /**
     * The field error uses the caller's hasFocus, but the button uses the strict check. For
     * example, an empty unfocused CAN shows no error yet keeps the button disabled.
     */
    fun onCanEntered(
        cardAccessNumber: String,
        hasFocus: Boolean,
    ) {
        this.cardAccessNumber = CardAccessNumber(cardAccessNumber)
        // If no page state can be built because there is no flow, copy yields null and the setter
        // leaves the LiveData untouched.
        setCanPageState(
            currentCanPageState()?.copy(
                canError = canErrorCode(hasFocus = hasFocus)
            )
        )
        postUiState(currentUiState().copy(isButtonEnabled = isCanValid(hasFocus = true)))
    }

    fun onMrzEntered(
        mrz: String,
        hasFocusMrz: Boolean,
        documentNumber: String,
        hasFocusDocumentNumber: Boolean,
        dateOfBirth: String,
        hasFocusDateOfBirth: Boolean,
        dateOfExpiry: String,
        hasFocusDateOfExpiry: Boolean,
    ) {
        mrzData = MrzData(
            mrz = mrz,
            documentNumber = documentNumber,
            dateOfBirth = dateOfBirth,
            dateOfExpiry = dateOfExpiry,
        )

        // For driving licences only the single MRZ line is checked and the three other errors are
        // forced to 0; for other documents the reverse applies.
        val showMrzFields = isDrivingLicence(readIDDataRepository.internalDocumentType)
        val mrzError = if (showMrzFields) mrzErrorCode(hasFocus = hasFocusMrz) else 0
        val documentNumberError =
            if (!showMrzFields) documentNumberErrorCode(hasFocus = hasFocusDocumentNumber) else 0
        val dateOfBirthError =
            if (!showMrzFields) dateOfBirthErrorCode(hasFocus = hasFocusDateOfBirth) else 0
        val dateOfExpiryError =
            if (!showMrzFields) dateOfExpiryErrorCode(hasFocus = hasFocusDateOfExpiry) else 0

        setMrzPageState(
            currentMrzPageState()?.copy(
                mrzError = mrzError,
                documentNumberError = documentNumberError,
                dateOfBirthError = dateOfBirthError,
                dateOfExpiryError = dateOfExpiryError,
            )
        )

        // The button depends on the strict checks in isMrzValid, not on the focus flags passed in.
        postUiState(currentUiState().copy(isButtonEnabled = isMrzValid()))
    }

    /**
     * Returns without side effects for an unknown index or when the key cannot be built. The CAN
     * page never yields a DocumentInfo, so documentInfo is null for index 1.
     */
    fun storeData(index: Int) {
        // Page index 0 is the MRZ page, 1 the CAN page
        val (nfcAccessKey, documentInfo) = when (index) {
            0 -> buildMrzAccessKey()
            1 -> buildCanAccessKey()
            else -> return
        }

        if (nfcAccessKey == null) return

        // By this point buildXAccessKey has already run resolveInternalDocumentType, so a
        // DRIVING_LICENCE type has been rewritten to EU_DRIVING_LICENCE.
        loggingRepository.logManualKeyUsed(
            readIDDataRepository.internalDocumentType != InternalDocumentType.IDENTITY_CARD_TD1
        )

        readIDDataRepository.setNfcAccessData(nfcAccessKey, documentInfo)
        // The button stays disabled even after the coroutine ends; only the next input callback
        // can enable it again.
        postUiState(currentUiState().copy(isLoading = true, isButtonEnabled = false))
        viewModelScope.launch {
            val nfcInfoResult = nfcInfoRepository.getAllInfo(documentInfo)
            // The stored result combines the session, the new key, the DocumentInfo and the three
            // NFC location and support values just fetched.
            readIDDataRepository.setResult(
                VIZResultFactory.INSTANCE.createVIZResult(
                    readIDDataRepository.readIDSession,
                    null,
                    null,
                    null,
                    nfcAccessKey,
                    documentInfo,
                    nfcInfoResult.nfcChipSupport,
                    nfcInfoResult.documentNFCLocation,
                    nfcInfoResult.deviceNFCLocation
                )
            )
            // This is set after setResult, and hasNfcAccessKey is raised only after both are done.
            readIDDataRepository.isManualInputUsed = true
            postUiState(
                currentUiState().copy(
                    isLoading = false,
                    hasNfcAccessKey = true,
                )
            )
        }
    }

    /**
     * Only hasNfcAccessKey is lowered; the loading and button flags keep their values.
     */
    fun clearUiState() {
        postUiState(currentUiState().copy(hasNfcAccessKey = false))
    }

    /**
     * Returns false until the MRZ page state exists, because the date format and placeholder come
     * from it.
     */
    fun isDateOfBirthValid(hasFocus: Boolean): Boolean {
        val pageState = mrzPageLiveData.value ?: return false
        return isDateValid(
            date = mrzData.dateOfBirth,
            dateFormat = pageState.dateFormat,
            x = pageState.x,
            hasFocus = hasFocus,
        )
    }

    fun isDateOfExpiryValid(hasFocus: Boolean): Boolean {
        val pageState = mrzPageLiveData.value ?: return false
        return isDateValid(
            date = mrzData.dateOfExpiry,
            dateFormat = pageState.dateFormat,
            x = pageState.x,
            hasFocus = hasFocus,
        )
    }

    // Checks a (possibly partly typed) six digit date; each two digit part may end with the placeholder x
    private fun isDateValid(
        date: String,
        dateFormat: DateFormat,
        x: String,
        hasFocus: Boolean,
    ): Boolean {
        // With hasFocus the date must be exactly 6 characters; without it, shorter partial input
        // up to 6 characters is allowed. Only digits and the characters of x may occur.
        if ((hasFocus && date.length != 6) || date.length > 6 || !date.matches(Regex("^[0-9$x]*$"))) {
            return false
        }

        // For example, "9803" becomes ["98", "03"]; an odd-length input ends with a one-character
        // part.
        val dateParts = date.chunked(2)
        val dateFormatString = dateFormat.name
        // Each letter's position in the enum name, divided by 2, gives its part. A name like
        // DDMMYY gives day 0, month 1 and year 2. A missing letter gives indexOf -1, and -1 / 2 is
        // 0 in Kotlin, so part 0 is used.
        val yearIndex = dateFormatString.indexOf('Y') / 2
        var year: Int? = null
        if (dateParts.size > yearIndex) {
            val yearValue = dateParts[yearIndex]
            // A placeholder may appear only at the end of a part: "5x" passes, while "x5" fails.
            if (yearValue.contains(x) != yearValue.endsWith(x)) {
                return false
            }
            // A year is only known when both of its digits are typed; otherwise the February leap
            // check below is skipped.
            if (!yearValue.contains(x) && yearValue.length == 2) {
                year = yearValue.toInt()
            }
        }

        // Year and month are parsed before the day regardless of their order in the string, so the
        // day checks can use them.
        val monthIndex = dateFormatString.indexOf('M') / 2
        var month: Int? = null
        if (dateParts.size > monthIndex) {
            val monthValue = dateParts[monthIndex]
            if (monthValue.contains(x) != monthValue.endsWith(x)) {
                return false
            }
            if (!monthValue.contains(x)) {
                // A month cannot start with 2 to 9, so "2" is rejected even before the second
                // digit is typed.
                if (monthValue[0].digitToInt() > 1) return false
                if (monthValue.length == 2) {
                    month = monthValue.toInt()
                    if (month > 12) return false
                }
            }
        }

        val dayIndex = dateFormatString.indexOf('D') / 2
        if (dateParts.size > dayIndex) {
            val dayValue = dateParts[dayIndex]
            if (dayValue.contains(x) != dayValue.endsWith(x)) {
                return false
            }
            if (!dayValue.contains(x)) {
                // A day cannot start with 4 to 9 or exceed 31, for example "4" or "32".
                if (dayValue[0].digitToInt() > 3 || (dayValue.length == 2 && dayValue.toInt() > 31)) {
                    return false
                }
                if (month != null) {
                    // For February a day starting with 3 fails. Day 29 fails only for a known year
                    // with year % 4 > 0. For example, year 23 gives 3 and rejects 29, while year
                    // 24 gives 0 and allows it.
                    if (month == 2) {
                        if (dayValue[0].digitToInt() > 2) {
                            return false
                        }
                        if (dayValue.length == 2 && year != null && year % 4 > 0 && dayValue.toInt() > 28) {
                            return false
                        }
                    } else if ((month == 4 || month == 6 || month == 9 || month == 11) &&
                        dayValue.length == 2 &&
                        dayValue.toInt() > 30
                    ) {
                        return false
                    }
                }
            }
        }

        return true
    }

    /**
     * The strict (hasFocus = true) checks require complete input, so a partly typed field keeps
     * this false.
     */
    private fun isMrzValid(): Boolean {
        val documentType = readIDDataRepository.internalDocumentType
        return if (isDrivingLicence(documentType)) {
            isMrzLineValid(hasFocus = true)
        } else {
            isDocumentNumberValid(hasFocus = true) &&
                    isDateOfBirthValid(hasFocus = true) &&
                    isDateOfExpiryValid(hasFocus = true)
        }
    }

    /**
     * Accepts only upper-case letters, digits and '<'. Empty input passes only when hasFocus is
     * false.
     */
    private fun isDocumentNumberValid(hasFocus: Boolean): Boolean {
        return !(hasFocus && mrzData.documentNumber.isEmpty()) &&
                mrzData.documentNumber.matches(Regex("^[A-Z0-9<]*$"))
    }

    /**
     * The strict check requires exactly 30 characters, while the lenient one allows any length up
     * to 30.
     */
    fun isMrzLineValid(hasFocus: Boolean): Boolean {
        return !(hasFocus && mrzData.mrz.length != 30) &&
                mrzData.mrz.length <= 30 &&
                mrzData.mrz.matches(Regex("^[A-Z0-9<]*$"))
    }

    private fun isCanValid(hasFocus: Boolean): Boolean {
        return !(hasFocus && cardAccessNumber.cardAccessNumber.isEmpty()) &&
                cardAccessNumber.cardAccessNumber.matches(Regex("^[A-Z0-9<]*$"))
    }

    /**
     * resolveInternalDocumentType may rewrite the repository's document type as a side effect,
     * even when only a CAN is entered.
     */
    private fun buildCanAccessKey(): Pair<NFCAccessKey?, DocumentInfo?> {
        if (!isCanValid(hasFocus = true)) return Pair(null, null)

        val internalDocumentType = resolveInternalDocumentType()
        return Pair(
            CANNFCAccessKey(
                cardAccessNumber.cardAccessNumber,
                internalDocumentType.toDocumentType()
            ),
            null
        )
    }

    private fun buildMrzAccessKey(): Pair<NFCAccessKey?, DocumentInfo?> {
        if (!isMrzValid()) return Pair(null, null)

        val internalDocumentType = resolveInternalDocumentType()

        return when (internalDocumentType) {
            // This branch is reached only for driving licences, for which isMrzValid already
            // required a 30-character line, so these substrings fit. They take characters 0 to 1,
            // 2 to 4, and 5.
            InternalDocumentType.EU_DRIVING_LICENCE -> {
                val mrz = mrzData.mrz
                Pair(
                    EDLNFCAccessKey(mrz),
                    DocumentInfo(
                        mrz.substring(0, 2),
                        mrz.substring(2, 5),
                        mrz.substring(5, 6)
                    )
                )
            }

            else -> {
                // Both dates are converted from the flow's date format to YYMMDD. Without a flow
                // no key is built, and storeData returns early.
                val dateFormat = readIDDataRepository.flow?.dateFormat ?: return Pair(null, null)
                Pair(
                    ICAONFCAccessKey(
                        mrzData.documentNumber,
                        FormatUtils.formatDateToYYMMDD(dateFormat, mrzData.dateOfBirth),
                        FormatUtils.formatDateToYYMMDD(dateFormat, mrzData.dateOfExpiry),
                        internalDocumentType.toDocumentType()
                    ),
                    null
                )
            }
        }
    }

    /**
     * The empty case is tested first, so empty strict input reports emptyInputError rather than an
     * invalid one. For example, "ab" reports invalidInputError because of the lower-case letters.
     */
    private fun documentNumberErrorCode(hasFocus: Boolean): Int = when {
        hasFocus && mrzData.documentNumber.isEmpty() -> PageTypeStrings.emptyInputError
        !isDocumentNumberValid(hasFocus) -> PageTypeStrings.invalidInputError
        else -> 0
    }

    /**
     * Date errors use invalidDateError, so one message covers a bad character, a bad length and an
     * impossible day or month.
     */
    private fun dateOfBirthErrorCode(hasFocus: Boolean): Int = when {
        hasFocus && mrzData.dateOfBirth.isEmpty() -> PageTypeStrings.emptyInputError
        !isDateOfBirthValid(hasFocus) -> PageTypeStrings.invalidDateError
        else -> 0
    }

    private fun dateOfExpiryErrorCode(hasFocus: Boolean): Int = when {
        hasFocus && mrzData.dateOfExpiry.isEmpty() -> PageTypeStrings.emptyInputError
        !isDateOfExpiryValid(hasFocus) -> PageTypeStrings.invalidDateError
        else -> 0
    }

    /**
     * A line longer than 30 characters, or one with characters outside A-Z, 0-9 and '<', gives
     * invalidInputError.
     */
    private fun mrzErrorCode(hasFocus: Boolean): Int = when {
        hasFocus && mrzData.mrz.isEmpty() -> PageTypeStrings.emptyInputError
        !isMrzLineValid(hasFocus) -> PageTypeStrings.invalidInputError
        else -> 0
    }

    private fun canErrorCode(hasFocus: Boolean): Int = when {
        hasFocus && cardAccessNumber.cardAccessNumber.isEmpty() -> PageTypeStrings.emptyInputError
        !isCanValid(hasFocus) -> PageTypeStrings.invalidInputError
        else -> 0
    }

    /**
     * Returns null and sets nothing when there is no flow, which is why currentMrzPageState may
     * call this again later.
     */
    private fun buildMrzPageState(): MrzPageState? {
        val flow = readIDDataRepository.flow ?: return null
        val mrzPageState = MrzPageState(
            uiResources = flow.uiResources,
            dateFormat = flow.dateFormat,
            x = resourcesRepository.getString(PageTypeStrings.valueX),
            showMrzFields = isDrivingLicence(readIDDataRepository.internalDocumentType),
        )
        setMrzPageState(mrzPageState)
        return mrzPageState
    }

    private fun buildCanPageState(): CanPageState? {
        val flow = readIDDataRepository.flow ?: return null
        // Driving licences get the licence-specific CAN label and help text; all other types get
        // the generic pair.
        val (canLabelTextId, aboutTextId) = if (isDrivingLicence(readIDDataRepository.internalDocumentType)) {
            PageTypeStrings.canLicenceTitle to PageTypeStrings.canLicenceAbout
        } else {
            PageTypeStrings.canLabel to PageTypeStrings.canAbout
        }
        val canPageState = CanPageState(
            uiResources = flow.uiResources,
            canLabelTextId = canLabelTextId,
            aboutTextId = aboutTextId,
        )
        setCanPageState(canPageState)
        return canPageState
    }

    /**
     * A page keeps its fixed index even when the other page is absent. For example, in CAN-only
     * mode the list holds one page carrying index 1, which matches the index storeData expects.
     */
    private fun buildPages(): List<BasePagerFragment.Page> {
        val isDrivingLicence = isDrivingLicence(readIDDataRepository.internalDocumentType)
        // The MRZ page has index 0, the CAN page index 1
        return buildList {
            if (hasMrzInput()) {
                add(
                    BasePagerFragment.Page(
                        if (isDrivingLicence) PageTypeStrings.mrzLicenceTitle else PageTypeStrings.mrzTitle,
                        ManualInputBacFragment::class.java,
                        0,
                    )
                )
            }
            if (hasCanInput()) {
                add(
                    BasePagerFragment.Page(
                        if (isDrivingLicence) PageTypeStrings.canLicenceTitle else PageTypeStrings.canTitle,
                        BacManualInputFragment::class.java,
                        1,
                    )
                )
            }
        }
    }

    private fun hasCanInput(): Boolean {
        // A flow that does not implement NFCWithAccessControlFlowInterface offers neither page, so
        // the list may be empty.
        val flow = readIDDataRepository.flow as? NFCWithAccessControlFlowInterface ?: return false
        return flow.manualInputMode == ManualInputMode.CAN_ONLY ||
                flow.manualInputMode == ManualInputMode.ALL
    }

    private fun hasMrzInput(): Boolean {
        val flow = readIDDataRepository.flow as? NFCWithAccessControlFlowInterface ?: return false
        return flow.manualInputMode == ManualInputMode.MRZ_ONLY ||
                flow.manualInputMode == ManualInputMode.ALL
    }

    /**
     * DRIVING_LICENCE is mapped to EU_DRIVING_LICENCE and written back to the repository, so every
     * later read of the type sees the EU value.
     */
    private fun resolveInternalDocumentType(): InternalDocumentType {
        var internalDocumentType = readIDDataRepository.internalDocumentType
        if (internalDocumentType == InternalDocumentType.DRIVING_LICENCE) {
            internalDocumentType = InternalDocumentType.EU_DRIVING_LICENCE
            readIDDataRepository.internalDocumentType = internalDocumentType
        }
        return internalDocumentType
    }

    /**
     * Falls back to a default state, with every flag false, if the LiveData is somehow empty.
     */
    private fun currentUiState(): UiState = uiState.value ?: UiState()

    private fun currentMrzPageState(): MrzPageState? = mrzPageState.value ?: buildMrzPageState()

    private fun currentCanPageState(): CanPageState? = canPageState.value ?: buildCanPageState()

    /**
     * A null state is ignored, so once a page state is set it is never reset to null.
     */
    private fun setMrzPageState(pageState: MrzPageState?) {
        pageState?.let(mrzPageState::setValue)
    }

    private fun setCanPageState(pageState: CanPageState?) {
        pageState?.let(canPageState::setValue)
    }

    /**
     * This uses setValue rather than postValue, so it must run on the main thread. That holds for
     * the coroutine too, because viewModelScope dispatches on the main thread.
     */
    private fun postUiState(state: UiState) {
        uiState.value = state
    }

    private fun isDrivingLicence(documentType: InternalDocumentType): Boolean =
        documentType == InternalDocumentType.EU_DRIVING_LICENCE ||
                documentType == InternalDocumentType.DRIVING_LICENCE

    /**
     * Holds the raw, unvalidated text of the MRZ page; validation always reads from it rather than
     * from the arguments.
     */
    private class MrzData(
        val mrz: String = "",
        val documentNumber: String = "",
        val dateOfBirth: String = "",
        val dateOfExpiry: String = "",
    )

    private class CardAccessNumber(
        val cardAccessNumber: String = "",
    )

    companion object
}
