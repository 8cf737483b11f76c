package com.pelmelin.core.repositories

import android.content.Context
import androidx.annotation.Keep
import app.clientsession.ClientServerSession
import com.pelmelin.core.flows.base.Flow
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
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
        val session = readIDDataRepository.readIDSession ?: readIDDataRepository.flow?.let { createSession(it) } ?: return null
        nfcInfoRepository.preloadDeviceNFCLocation(session)
        return session
    }

    /**
     * Throws when there is no session to commit; the caller offers a retry.
     */
    suspend fun commitSession(readIDSession: ReadIDSession?, flow: Flow): ReadIDSession {
        val session = readIDSession ?: throw IllegalStateException("No ReadIDSession to commit")
        val committed = if (session !is ClientServerSession) session else
            suspendCoroutine { c -> session.commit({ c.resume(it ?: session) }, { c.resumeWithException(it) }) }
        readIDDataRepository.readIDSession = committed
        return committed
    }

    /**
     * A flow with a base URL and an access key or OAuth token gets its session from the connector
     * (configuration, then a challenge); a refused key or unreachable server throws. Any other
     * flow is client-only and gets a fresh local session, as NFCInfoProvider uses.
     */
    private suspend fun createSession(flow: Flow): ReadIDSession? {
        val session = if (flow.baseURL == null || (flow.accessKey == null && flow.oAuthToken == null)) ReadIDSession() else
            suspendCoroutine { c ->
                ReadIDSessionRepository().getNewReadIDSession(context, flow, { c.resume(it) }, { c.resumeWithException(it) })
            }
        readIDDataRepository.readIDSession = session
        return session
    }
}
