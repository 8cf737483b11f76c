package com.pelmelin.core.repositories

import androidx.annotation.Keep
import com.pelmelin.core.ReadIDData
import com.pelmelin.core.configuration.DocumentInfo
import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.configuration.NFCAccessKey
import com.pelmelin.core.configuration.PageType
import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.results.BaseResult
import nl.galtatia.mrtd.model.ReadIDSession

/**
 * This class holds no state of its own. Every member forwards to the shared ReadIDData, so all
 * instances read and write the same values.
 */
@Keep
class ReadIDDataRepository {

    fun getInternalDocumentType(): InternalDocumentType = ReadIDData.getInternalDocumentType()
    fun setInternalDocumentType(internalDocumentType: InternalDocumentType) =
        ReadIDData.setInternalDocumentType(internalDocumentType)

    fun getInternalDocumentTypes(): List<InternalDocumentType> = ReadIDData.getInternalDocumentTypes()
    fun setInternalDocumentTypes(internalDocumentTypes: List<InternalDocumentType>) =
        ReadIDData.setInternalDocumentTypes(internalDocumentTypes)

    /**
     * Derives the allowed types again from the selection or the flow.
     */
    fun resetInternalDocumentTypes() = ReadIDData.resetInternalDocumentTypes()

    fun setSelectedInternalDocumentTypes(selectedInternalDocumentTypes: List<InternalDocumentType>) =
        ReadIDData.setSelectedInternalDocumentTypes(selectedInternalDocumentTypes)

    fun isQrCodeRequired(): Boolean = ReadIDData.isQRCodeRequired()
    fun setQrCodeRequired(qrCodeRequired: Boolean) = ReadIDData.setQRCodeRequired(qrCodeRequired)

    fun getDocumentInfo(): DocumentInfo? = ReadIDData.getDocumentInfo()

    fun getNfcAccessKey(): NFCAccessKey? = ReadIDData.getNFCAccessKey()

    /**
     * The two flags choose independently whether flow data and result data are cleared.
     */
    fun resetData(clearFlowData: Boolean, clearResultData: Boolean) =
        ReadIDData.resetData(clearFlowData, clearResultData)

    fun getLastPageType(): PageType? = ReadIDData.getLastPageType()
    fun setLastPageType(pageType: PageType?) = ReadIDData.setLastPageType(pageType)

    fun isManualInputUsed(): Boolean = ReadIDData.isManualInputUsed()
    fun setManualInputUsed(manualInputUsed: Boolean) = ReadIDData.setManualInputUsed(manualInputUsed)

    fun getFlow(): Flow? = ReadIDData.getFlow()

    /**
     * Results are keyed by class, so the caller chooses which result type to read back.
     */
    fun <T : BaseResult> getResult(type: Class<T>): T? = ReadIDData.getResult(type)
    fun setResult(result : BaseResult) = ReadIDData.setResult(result)

    /**
     * May return null. NFCInfoRepository passes this value on to ChipUtils unchanged.
     */
    fun getReadIDSession(): ReadIDSession? = ReadIDData.getReadIDSession()
    fun setReadIDSession(readIDSession: ReadIDSession?) = ReadIDData.setReadIDSession(readIDSession)

    fun isFallbackRequired(): Boolean = ReadIDData.isFallbackRequired()
    fun setFallbackRequired(fallbackRequired: Boolean) = ReadIDData.setFallbackRequired(fallbackRequired)

    /**
     * The key is stored before the document info. These are two separate calls, not one atomic
     * update.
     */
    fun setNfcAccessData(nfcAccessKey: NFCAccessKey?, documentInfo: DocumentInfo?) {
        ReadIDData.setNFCAccessKey(nfcAccessKey)
        ReadIDData.setDocumentInfo(documentInfo)
    }

    fun saveSessionState() = ReadIDData.saveReadIDSessionState()

    /**
     * By default the saved document info is not reused. Pass true to restore it along with the
     * session state.
     */
    fun restoreSessionState(shouldUseSavedDocumentInfo: Boolean = false) =
        ReadIDData.restoreReadIDSessionState(shouldUseSavedDocumentInfo)

    fun clearReadIDSessionStates() = ReadIDData.clearReadIDSessionStates()
}
