package com.pelmelin.core.repositories

import android.content.Context
import androidx.annotation.Keep
import com.pelmelin.core.flows.base.Flow
import nl.galtatia.mrtd.model.ReadIDSession

/**
 * The ReadIDSession of the running flow. A retrieved session also starts the device NFC location
 * lookup; a committed session becomes the stored one.
 */
@Keep
class SessionRepository(
    private val context: Context,
    private val nfcInfoRepository: NFCInfoRepository,
    private val readIDDataRepository: ReadIDDataRepository,
) {

    /**
     * Null when the flow has no session (for example after it was cleared).
     */
    suspend fun retrieveSession(): ReadIDSession? {
        val session = readIDDataRepository.readIDSession ?: return null
        nfcInfoRepository.preloadDeviceNFCLocation(session)
        return session
    }

    /**
     * Throws when there is no session to commit; the caller offers a retry.
     */
    suspend fun commitSession(readIDSession: ReadIDSession?, flow: Flow): ReadIDSession {
        val session = readIDSession ?: throw IllegalStateException("No ReadIDSession to commit")
        readIDDataRepository.readIDSession = session
        return session
    }
}
