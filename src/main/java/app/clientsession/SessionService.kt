/*
 * Sends session-scoped metadata requests and analytics logs to a connector over HTTP, and memoizes
 * the metadata answers inside the session. Each public getter first checks a per-session HashMap,
 * which lives in the session's internal state under a cache name. On a miss it builds a request
 * with createRequest, adds a bearer authorization header and executes it. The result callback
 * records elapsed time and timeout status on the session's API metadata, stores the answer in the
 * cache, and passes it to the success handler. All failures, whether thrown synchronously or
 * delivered by the stream, go to the error handler.
 */
package app.clientsession

import android.util.Log
import app.session.ConnectorConfiguration
import connector.CertificatePinning
import app.request.DeviceLocationRequest
import app.request.EdlRequest
import app.request.IcaoRequest
import app.http.HttpException
import app.http.HttpRequest
import upload.body.JsonBody
import upload.body.LogMessageBody
import upload.body.RequestBody
import net.syvevex.RawPart
import net.syvevex.MimePart
import net.syvevex.StringResponse
import common.ErrorHandler
import common.SuccessHandler
import java.io.IOException
import java.net.MalformedURLException
import java.net.SocketTimeoutException
import java.net.URL
import java.security.cert.Certificate
import nl.galtatia.logging.data.LogMessage
import nl.galtatia.mrtd.model.API
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.model.ReadIDSessionInternalStateProxy
import nl.galtatia.mrtd.model.api.APICall
import nl.galtatia.mrtd.model.api.Metadata

/**
 * A layer above the communication component that handles creation of messages and parsing of responses.
 */
open class SessionService constructor(
    private val connectorConfiguration: ConnectorConfiguration,
    private val certificate: Certificate? = null
) {

    /**
     * Get the named cache for an object.
     *
     * @param object The underlying object to get the cache from. The cache is created on
     * demand if it did not exist yet.
     */
    private fun <K, V> getSessionState(
        `object`: ReadIDSession,
        key: String
    ): HashMap<K, V> {
        // The state stored under the key is reused only when it is a HashMap. When it is absent or
        // of another type, a fresh empty map is created and written back under that key, so later
        // calls with the same key see the same map. The cast is unchecked, so the map's key and
        // value types are taken on trust from the caller.
        val state = ReadIDSessionInternalStateProxy.getInternalState(`object`, key)

        return if (state is HashMap<*, *>) {
            state as HashMap<K, V>
        } else {
            HashMap<K, V>().apply {
                ReadIDSessionInternalStateProxy.setInternalState(`object`, key, this)
            }
        }
    }

    /**
     * Get the session's `API`, creating it if needed
     */
    private fun getApi(clientSession: ClientServerSession): API {
        // The API object is created lazily and kept on the session, so every metadata record hangs
        // off one shared instance per session.
        if (clientSession.api == null) {
            clientSession.api = API()
        }
        return clientSession.api
    }

    /**
     * Returns the `APICall` from the session's `API` related to Device Info
     */
    private fun getDeviceInfoCall(clientSession: ClientServerSession): APICall {
        val metadata = getMetadata(clientSession)

        // Device-location timing is written into this one lazily created record, so each new
        // request overwrites the duration and timeout of the previous one.
        if (metadata.getDeviceInfo == null) {
            metadata.getDeviceInfo = APICall()
        }

        return metadata.getDeviceInfo
    }

    /**
     * Returns the `APICall` from the session's `API` related to Document Info
     */
    private fun getDocumentInfoCall(clientSession: ClientServerSession): APICall {
        val metadata = getMetadata(clientSession)

        // Both the EDL and ICAO lookups write into this single record, so whichever of them
        // finished last determines the stored duration and timeout.
        if (metadata.getDocumentInfo == null) {
            metadata.getDocumentInfo = APICall()
        }

        return metadata.getDocumentInfo
    }

    /**
     * Returns the `Metadata` from the session's `API`
     */
    private fun getMetadata(clientSession: ClientServerSession): Metadata {
        val api: API = getApi(clientSession)
        if (api.metadata == null) {
            api.metadata = Metadata()
        }

        return api.metadata
    }

    @Throws(IOException::class)
    protected open fun createRequest(
        path: String, requestBody: RequestBody?, responseContentType: String
    ): HttpRequest {
        var baseUrl = connectorConfiguration.baseUrl

        try {
            baseUrl = URL(baseUrl, path)
        } catch (e: MalformedURLException) {
            Log.e("SessionService", "We should not be able to reach this point with a bad base URL", e)
        }

        // The response content type is passed as a single-element array of accepted types.
        return HttpRequest(baseUrl, connectorConfiguration, requestBody, arrayOf(responseContentType))
    }

    /**
     * Post the given [LogMessage] to the connector's analytics API.
     */
    fun postAnalyticsLog(jwtToken: String, logMessage: LogMessage) {
        // Every exception is logged and swallowed, so callers never learn whether the log was
        // delivered.
        try {
            val body: RequestBody = LogMessageBody(logMessage)
            val request = createRequest("analytics/events", body, "application/json")
            request.addHeader("X-Galtatia-Session-Authorization", request.bearerToken(jwtToken))

            request.execute()
        } catch (e: Exception) {
            Log.e("SessionService", "Unable to post analytics log message", e)
        }
    }

    /**
     * Get the device NFC location identifier for the given DeviceLocationRequest object.
     */
    fun getDeviceLocation(
        readIDSession: ClientServerSession,
        jwtToken: String,
        request: DeviceLocationRequest,
        successHandler: SuccessHandler<Int?>,
        errorHandler: ErrorHandler
    ) {
        // isCached is used here, not a null check, because a 404 stores null as a valid cached
        // answer. containsKey still reports a hit for that null, so the device is not queried
        // again.
        if (isCached(readIDSession, "DeviceLocationCache", request)) {
            successHandler.onSuccess(getCachedValue(readIDSession, "DeviceLocationCache", request))
            return
        }

        try {
            val body: RequestBody = JsonBody(request)

            // When a certificate is configured, the JSON body is wrapped by
            // CertificatePinning.encryptedPart with that certificate. Otherwise the plain JSON
            // body is sent.
            val httpRequest = createRequest(
                "metadata/device/nfclocation",
                if (certificate != null) CertificatePinning.encryptedPart(body, certificate) else body,
                "text/plain"
            )
            httpRequest.addHeader("X-Galtatia-Session-Authorization", httpRequest.bearerToken(jwtToken))

            // The start time is taken before execute, so the recorded duration covers the whole
            // round trip up to the result callback.
            val startTime = System.currentTimeMillis()
            httpRequest.execute().subscribe({ result: MimePart ->
                getDeviceInfoCall(readIDSession).apply {
                    duration = System.currentTimeMillis() - startTime
                    // A successful response clears any timeout flag left behind by an earlier
                    // failed attempt.
                    timeout = false
                }

                if (result is StringResponse) {
                    val content = result.text
                    try {
                        // The body text must be a plain integer such as "3". A value like "3\n" or
                        // "left" throws NumberFormatException, is reported as an error, and is not
                        // cached.
                        val id = content.toInt()
                        putCachedValue(readIDSession, "DeviceLocationCache", request, id)
                        successHandler.onSuccess(id)
                    } catch (e: NumberFormatException) {
                        errorHandler.onError(IllegalStateException("Unexpected response: expected integer text"))
                    }
                } else {
                    errorHandler.onError(IllegalStateException("Unexpected response: expected text"))
                }
            }) { streamError: Throwable ->
                if (streamError is SocketTimeoutException) {
                    // Only timeouts set the flag. Other stream errors leave the record's duration
                    // and timeout from the previous call untouched.
                    getDeviceInfoCall(readIDSession).timeout = true
                }

                // A 404 means the connector has no location for this device. It is cached as null
                // and reported as a success with null, not as an error.
                if (streamError is HttpException && streamError.statusCode == 404) {
                    putCachedValue(readIDSession, "DeviceLocationCache", request, null)
                    successHandler.onSuccess(null)
                } else {
                    errorHandler.onError(streamError)
                }
            }
        } catch (e: Exception) {
            // This catches failures that happen before the stream is subscribed, such as body
            // serialization or request construction.
            errorHandler.onError(e)
        }
    }

    /**
     * Gets EDL information.
     */
    fun getEdlInformation(
        readIDSession: ClientServerSession,
        jwtToken: String,
        request: EdlRequest,
        successHandler: SuccessHandler<ByteArray>,
        errorHandler: ErrorHandler
    ) {
        // A null check suffices here because only non-null byte arrays are ever stored in this
        // cache.
        var value = getCachedValue<EdlRequest, ByteArray?>(readIDSession, "EDLDocumentCache", request)
        if (value != null) {
            successHandler.onSuccess(value)
            return
        }

        try {
            val body: RequestBody = JsonBody(request)
            val baseRequest = createRequest(
                "metadata/document/edl/information",
                if (certificate != null) CertificatePinning.encryptedPart(body, certificate) else body,
                "application/octet-stream"
            ).apply {
                // The timeouts are set on the request before execute, so they apply to this call.
                setTimeouts(500, 1500)
                addHeader("X-Galtatia-Session-Authorization", bearerToken(jwtToken))
            }

            val startTime = System.currentTimeMillis()
            baseRequest.execute().subscribe({ result: MimePart ->
                getDocumentInfoCall(readIDSession).apply {
                    duration = System.currentTimeMillis() - startTime
                    timeout = false
                }

                // Only a raw binary part is accepted. Any other part type is reported as an error
                // and leaves the cache unchanged.
                if (result is RawPart) {
                    val content = result.content
                    putCachedValue(readIDSession, "EDLDocumentCache", request, content)
                    successHandler.onSuccess(content)
                } else {
                    errorHandler.onError(IllegalStateException("Response is not a byte array"))
                }
            }) { streamError: Throwable ->

                if (streamError is SocketTimeoutException) {
                    getDocumentInfoCall(readIDSession).timeout = true
                }

                // Stream errors, including 404, are never cached, so the next call for the same
                // request tries the network again.
                errorHandler.onError(streamError)
            }
        } catch (e: Exception) {
            errorHandler.onError(e)
        }
    }

    /**
     * Gets ICAO information.
     */
    fun getIcaoInformation(
        readIDSession: ClientServerSession,
        jwtToken: String,
        request: IcaoRequest,
        successHandler: SuccessHandler<ByteArray>,
        errorHandler: ErrorHandler
    ) {
        // This mirrors getEdlInformation but uses its own cache name, so EDL and ICAO answers for
        // equal request objects never collide.
        var value: ByteArray? = getCachedValue(readIDSession, "ICAODocumentCache", request)
        if (value != null) {
            successHandler.onSuccess(value)
            return
        }

        try {
            val body: RequestBody = JsonBody(request)
            val baseRequest = createRequest(
                "metadata/document/icao/information",
                if (certificate != null) CertificatePinning.encryptedPart(body, certificate) else body,
                "application/octet-stream"
            )
            baseRequest.setTimeouts(500, 1500)
            baseRequest.addHeader("X-Galtatia-Session-Authorization", baseRequest.bearerToken(jwtToken))

            val startTime = System.currentTimeMillis()
            baseRequest.execute().subscribe({ result: MimePart ->
                getDocumentInfoCall(readIDSession).apply {
                    duration = System.currentTimeMillis() - startTime
                    timeout = false
                }

                if (result is RawPart) {
                    val content = result.content
                    putCachedValue(readIDSession, "ICAODocumentCache", request, content)
                    successHandler.onSuccess(content)
                } else {
                    errorHandler.onError(IllegalStateException("Response is not a byte array"))
                }
            }) { streamError: Throwable ->
                if (streamError is SocketTimeoutException) {
                    getDocumentInfoCall(readIDSession).timeout = true
                }

                errorHandler.onError(streamError)
            }
        } catch (e: Exception) {
            errorHandler.onError(e)
        }
    }

    /**
     * Lookup depends on the request type's equals and hashCode. Two requests are treated as the
     * same key only when they are equal, so a type without value equality caches per instance.
     */
    private fun <K, V> getCachedValue(
        `object`: ReadIDSession, cacheName: String, key: K
    ): V? {
        return getSessionState<Any, V?>(`object`, cacheName).get(key as Any)
    }

    /**
     * A key that is already present is overwritten, and null values are allowed.
     */
    private fun <K, V> putCachedValue(
        `object`: ReadIDSession, cacheName: String, key: K, value: V
    ) {
        getSessionState<Any, V?>(`object`, cacheName).put(key as Any, value)
    }

    /**
     * This returns true even when the stored value is null, which lets a cached negative answer be
     * told apart from a miss.
     */
    private fun <K> isCached(`object`: ReadIDSession, cacheName: String, key: K): Boolean {
        return getSessionState<Any, Any?>(`object`, cacheName).containsKey(key as Any)
    }

}
