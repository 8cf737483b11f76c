/*
 * Exposes the shared ReadIDData state to the repositories: every property and method forwards
 * straight to a ReadIDData call and keeps no field of its own. Because of this, all instances read
 * and write the same data, and a value set through one is seen through any other, such as the
 * session that NFCInfoRepository reads. documentInfo and nfcAccessKey are read-only here and
 * change only through setNfcAccessData. Session state is saved with saveSessionState, restored
 * with restoreSessionState and dropped with clearReadIDSessionStates.
 */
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

@Keep
class ReadIDDataRepository {

    var internalDocumentType: InternalDocumentType
        get() = ReadIDData.getInternalDocumentType()
        set(internalDocumentType) = ReadIDData.setInternalDocumentType(internalDocumentType)

    var internalDocumentTypes: List<InternalDocumentType>
        get() = ReadIDData.getInternalDocumentTypes()
        set(internalDocumentTypes) = ReadIDData.setInternalDocumentTypes(internalDocumentTypes)

    /**
     * Derives the allowed types again from the selection or the flow.
     */
    fun resetInternalDocumentTypes() = ReadIDData.resetInternalDocumentTypes()

    /**
     * Write-only here: no getter reads the selection back, and resetInternalDocumentTypes is what
     * derives the allowed list from it again.
     */
    fun setSelectedInternalDocumentTypes(selectedInternalDocumentTypes: List<InternalDocumentType>) =
        ReadIDData.setSelectedInternalDocumentTypes(selectedInternalDocumentTypes)

    var isQrCodeRequired: Boolean
        get() = ReadIDData.isQRCodeRequired()
        set(qrCodeRequired) = ReadIDData.setQRCodeRequired(qrCodeRequired)

    val documentInfo: DocumentInfo?
        get() = ReadIDData.getDocumentInfo()

    val nfcAccessKey: NFCAccessKey?
        get() = ReadIDData.getNFCAccessKey()

    fun resetData(clearFlowData: Boolean, clearResultData: Boolean) =
        ReadIDData.resetData(clearFlowData, clearResultData)

    var lastPageType: PageType?
        get() = ReadIDData.getLastPageType()
        set(pageType) = ReadIDData.setLastPageType(pageType)

    var isManualInputUsed: Boolean
        get() = ReadIDData.isManualInputUsed()
        set(manualInputUsed) = ReadIDData.setManualInputUsed(manualInputUsed)

    val flow: Flow?
        get() = ReadIDData.getFlow()

    /**
     * Results are looked up by the class passed in, for example getResult(SomeResult::class.java),
     * and null comes back when ReadIDData has none for it.
     */
    fun <T : BaseResult> getResult(type: Class<T>): T? = ReadIDData.getResult(type)
    fun setResult(result : BaseResult) = ReadIDData.setResult(result)

    /**
     * Nullable, because no session may be stored yet. NFCInfoRepository reads it on every lookup
     * instead of caching it.
     */
    var readIDSession: ReadIDSession?
        get() = ReadIDData.getReadIDSession()
        set(readIDSession) = ReadIDData.setReadIDSession(readIDSession)

    var isFallbackRequired: Boolean
        get() = ReadIDData.isFallbackRequired()
        set(fallbackRequired) = ReadIDData.setFallbackRequired(fallbackRequired)

    /**
     * The access key and the document info are written as a pair, key first, in two separate
     * calls.
     */
    fun setNfcAccessData(nfcAccessKey: NFCAccessKey?, documentInfo: DocumentInfo?) {
        ReadIDData.setNFCAccessKey(nfcAccessKey)
        ReadIDData.setDocumentInfo(documentInfo)
    }

    fun saveSessionState() = ReadIDData.saveReadIDSessionState()

    /**
     * The default of false is passed on unchanged. True asks ReadIDData to use the document info
     * saved with the session state.
     */
    fun restoreSessionState(shouldUseSavedDocumentInfo: Boolean = false) =
        ReadIDData.restoreReadIDSessionState(shouldUseSavedDocumentInfo)

    fun clearReadIDSessionStates() = ReadIDData.clearReadIDSessionStates()
}
