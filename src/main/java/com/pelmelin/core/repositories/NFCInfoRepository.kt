/*
 * Wraps the callback-based ChipUtils lookups for chip support, document chip location and device
 * antenna location as suspend functions. Each lookup reads the current ReadIDSession from
 * ReadIDDataRepository at call time, so the session stored there at that moment is the one used.
 * getAllInfo runs the three lookups one after another and bundles them into an NFCInfo.
 * preloadDeviceNFCLocation is the only call that takes a session directly and returns nothing.
 */
package com.pelmelin.core.repositories

import android.content.Context
import android.nfc.NfcAdapter
import androidx.annotation.Keep
import com.pelmelin.core.configuration.DocumentInfo
import com.pelmelin.core.results.DeviceNFCLocation
import com.pelmelin.core.results.DocumentNFCLocation
import com.pelmelin.core.results.NFCChipSupport
import com.pelmelin.core.utils.ChipUtils
import nl.galtatia.mrtd.model.ReadIDSession
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

@Keep
class NFCInfoRepository(private val context: Context,
                                 private val readIDDataRepository: ReadIDDataRepository) {

    @Keep
    class NFCInfo (val nfcChipSupport: NFCChipSupport,
                   val documentNFCLocation: DocumentNFCLocation,
                   val deviceNFCLocation: DeviceNFCLocation)

    /**
     * NfcAdapter.getDefaultAdapter returns null when the device has no NFC hardware, so true only
     * means an adapter exists, not that NFC is switched on.
     */
    fun hasNfcAdapter(): Boolean = NfcAdapter.getDefaultAdapter(context) != null

    /**
     * The session passed on may be null if none has been stored yet. Without document info (a CAN
     * key, or a page without MRZ) ChipUtils answers with its defaults.
     */
    suspend fun getChipSupport(documentInfo: DocumentInfo?): NFCChipSupport =
        suspendCoroutine { continuation ->
            ChipUtils.INSTANCE.getNFCChipSupport(context,
                readIDDataRepository.readIDSession,
                documentInfo,
                object : ChipUtils.ResultCallback {
                    override fun onResult(chipSupport: NFCChipSupport) {
                        // suspendCoroutine allows one resume only, so a second onResult call would
                        // throw IllegalStateException. If ChipUtils never calls back, the
                        // coroutine stays suspended, and it cannot be cancelled while waiting.
                        continuation.resume(chipSupport)
                    }
                })
    }

    suspend fun getDeviceNFCLocation(): DeviceNFCLocation =
        suspendCoroutine { continuation ->
            ChipUtils.INSTANCE.getDeviceNFCLocation(context,
                readIDDataRepository.readIDSession,
                object : ChipUtils.DeviceNFCLocationResultCallback {
                    override fun onResult(deviceNFCLocation: DeviceNFCLocation) {
                        continuation.resume(deviceNFCLocation)
                    }
                })
        }

    /**
     * The session is passed in rather than read from the repository, so this works before one is
     * stored there. The empty lambda drops the result, and nothing waits for it.
     */
    fun preloadDeviceNFCLocation(readIDSession: ReadIDSession) {
        ChipUtils.INSTANCE.getDeviceNFCLocation(context, readIDSession) { _ -> }
    }

    suspend fun getDocumentNFCLocation(documentInfo: DocumentInfo?): DocumentNFCLocation =
        suspendCoroutine { continuation ->
            ChipUtils.INSTANCE.getDocumentNFCLocation(context,
                readIDDataRepository.readIDSession,
                documentInfo,
                object : ChipUtils.DocumentNFCLocationResultCallback {
                    override fun onResult(documentNFCLocation: DocumentNFCLocation) {
                        continuation.resume(documentNFCLocation)
                    }
                })
        }

    /**
     * The calls run in sequence, each suspending until its callback fires, so the total wait is
     * the sum of all three. The same documentInfo goes to the first two.
     */
    suspend fun getAllInfo(documentInfo: DocumentInfo?): NFCInfo {
        val chipSupport = getChipSupport(documentInfo)
        val documentNfcLocation = getDocumentNFCLocation(documentInfo)
        val deviceNfcLocation = getDeviceNFCLocation()

        return NFCInfo(chipSupport, documentNfcLocation, deviceNfcLocation)
    }
}
