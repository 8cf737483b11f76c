package com.pelmelin.core.repositories

import android.content.Context
import androidx.annotation.Keep
import app.clientsession.ClientServerSession
import app.clientsession.SessionManager
import app.session.ConnectorConfiguration
import app.session.ConnectorConfiguration.AuthMethod
import com.pelmelin.core.flows.base.Flow
import java.net.URL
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
     * (configuration, then a challenge); a refused key or unreachable server throws.
     */
    private suspend fun createSession(flow: Flow): ReadIDSession? {
        if (flow.baseURL == null || (flow.accessKey == null && flow.oAuthToken == null)) return null
        val session = suspendCoroutine { c ->
            SessionManager(FlowConnectorConfiguration(flow)).start(context, { c.resume(it) }, { c.resumeWithException(it) })
        }
        readIDDataRepository.readIDSession = session
        return session
    }

    /** The flow's connector settings; its application level encryption pins pin the transport certificate. */
    private class FlowConnectorConfiguration(flow: Flow) : ConnectorConfiguration {
        private val url = URL(flow.baseURL)
        private val accessKey = flow.accessKey
        private val oAuthToken = flow.oAuthToken
        private val pins = flow.applicationLevelEncryptionPins?.let { ArrayList(it) }
        override fun getBaseUrl() = url
        override fun getCertificatePins() = pins
        override fun getClientServerBaseUrl() = url.toString()
        override fun getClientServerHttpRetries(): Int? = null
        override fun getClientServerHttpWaitPeriod(): Long? = null
        override fun getAuthMethod() = if (accessKey != null) AuthMethod.ACCESSKEY else AuthMethod.OAUTH
        override fun getReadyToken(): String? = null
        override fun getAccessKey() = accessKey
        override fun getCredentials(): Array<String>? = null
        override fun getOAuthToken() = oAuthToken
    }
}
