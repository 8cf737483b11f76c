package com.pelmelin.core.repositories

import android.content.Context
import androidx.annotation.Keep
import nl.galtatia.logging.android.RemoteLogger
import nl.galtatia.mrtd.model.MRZOCR
import nl.galtatia.mrtd.model.ReadIDSession

/**
 * Analytics of the running session: the app and device details logged for a session, and whether
 * the NFC access key was typed in by hand.
 */
@Keep
class LoggingRepository(
    private val context: Context,
    private val readIDDataRepository: ReadIDDataRepository,
) {

    /**
     * Logs the app, device and country details into the given session's log message.
     */
    fun restartAnalytics(readIDSession: ReadIDSession) {
        RemoteLogger.create(context, readIDSession)
    }

    /**
     * Recorded on the stored session's MRZ OCR part; nothing happens without a session.
     */
    fun logManualKeyUsed(manualKeyUsed: Boolean) {
        val session = readIDDataRepository.readIDSession ?: return
        val mrzOCR = session.mrzOCR ?: MRZOCR().also { session.mrzOCR = it }
        mrzOCR.setManualkeyUsed(manualKeyUsed)
    }
}
