package com.pelmelin.core.repositories

import android.content.Context
import androidx.annotation.Keep
import app.clientsession.SessionManager
import app.session.ConnectorConfiguration
import app.session.ConnectorConfiguration.AuthMethod
import com.pelmelin.core.flows.base.Flow
import common.ErrorHandler
import app.clientsession.SessionCreatedHandler
import java.net.URL

/**
 * New client-server sessions for a flow: SessionManager fetches the connector's configuration and a
 * challenge; the handlers are called on the main thread.
 */
@Keep
class ReadIDSessionRepository {

    fun getNewReadIDSession(context: Context, flow: Flow, completionHandler: SessionCreatedHandler, errorHandler: ErrorHandler) =
        SessionManager(FlowConnectorConfiguration(flow)).start(context, completionHandler, errorHandler)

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
