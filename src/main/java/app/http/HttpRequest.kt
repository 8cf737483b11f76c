package app.http

import android.content.Context
import android.util.Base64
import android.util.Log
import app.io.AsyncResultTask
import app.identification.TlsSocketFactory
import app.session.ConnectorConfiguration
import net.syvevex.MimePart
import upload.body.RequestBody
import java.io.IOException
import java.io.InputStream
import java.net.CookieHandler
import java.net.CookieManager
import java.net.HttpURLConnection
import java.net.URL
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory

/**
 * Wrapper class around `java.net.HttpURLConnection` for perfoming http requests.
 */
class HttpRequest @Throws(IOException::class) constructor(requestURL: URL, config: ConnectorConfiguration, private val body: RequestBody? = null, acceptTypes: Array<String>? = null) {

    /** The `java.net.HttpURLConnection` to perform the request. */
    private val connection: HttpURLConnection

    init {
        val conn = requestURL.openConnection()
        // Only HTTPS URLs are accepted, and a plain HTTP URL throws from the constructor. The
        // socket factory is read once, here, so a later loadCertificates call changes only
        // requests built after it.
        connection = if (conn is HttpsURLConnection) {
            conn.sslSocketFactory = socketFactory
            conn
        } else {
            throw IllegalArgumentException("Only HTTPS allowed")
        }
        connection.connectTimeout = 10000
        connection.readTimeout = 30000
        if (body != null) {
            connection.requestMethod = "POST"
        } else {
            connection.requestMethod = "GET"
        }

        // An unhandled method fails the constructor with IOException.
        when (config.getAuthMethod()) {
            ConnectorConfiguration.AuthMethod.READY_TOKEN -> {
                connection.setRequestProperty("Galtatia-SaaS-Authorization", config.getReadyToken())
            }
            ConnectorConfiguration.AuthMethod.ACCESSKEY -> {
                connection.setRequestProperty("X-Galtatia-Authorization", config.getAccessKey())
            }
            ConnectorConfiguration.AuthMethod.BASIC -> {
                // Element 0 is the user and element 1 the password. For example, "user:secret"
                // encodes to "dXNlcjpzZWNyZXQ=". NO_WRAP keeps the value free of line breaks.
                val credentials = config.getCredentials().let { creds -> "${creds[0]}:${creds[1]}" }
                connection.setRequestProperty(
                    "Authorization",
                    "Basic " + Base64.encodeToString(credentials.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
                )
            }
            ConnectorConfiguration.AuthMethod.OAUTH -> {
                connection.setRequestProperty(
                    "Authorization",
                    config.getOAuthToken()!!.let(::bearerToken)
                )
            }
            else -> throw IOException("Unknown authorization method!")
        }
        if (acceptTypes == null) {
            connection.setRequestProperty("Accept", "application/json")
        } else {
            // For example, ["application/json", "text/plain"] becomes "application/json,
            // text/plain".
            connection.setRequestProperty("Accept", acceptTypes.joinToString (", "))
        }
        connection.setRequestProperty("OData-Version", "4.0")
        connection.setRequestProperty("Connector-api-version", "2")
        // Body headers are set last, so one with the same key as a default, e.g. Accept, replaces
        // it.
        body?.headers?.forEach { header ->
            connection.setRequestProperty(header.key, header.value)
        }
    }

    /**
     * Builds the value of a bearer `Authorization` header for the given token.
     */
    fun bearerToken(token: String): String {
        return "Bearer $token"
    }

    /**
     * Execute request asynchronously and return an `AsyncResultTask` to listen for the results.
     * Requests will be run from a thread pool that re-uses its workers.
     */
    fun execute(): AsyncResultTask<MimePart> = AsyncResultTask(ResponseCallable()).also {
        // The cached pool starts a new thread whenever none is idle, with no upper limit.
        executor.execute(it)
    }

    /**
     * Sets the timeout for a connection and data transfer.  See `HttpURLConnection`'s
     * documentation on `setConnectTimeout` and `setReadTimeout` for details about the semantics
     * of each property.
     *
     * @param connectTimeout Connection timeout in milliseconds.
     * @param readTimeout Read timeout in milliseconds.
     * @see HttpURLConnection
     */
    fun setTimeouts(connectTimeout: Int, readTimeout: Int) {
        // This takes effect only if called before execute. It replaces the 10 s / 30 s defaults.
        connection.connectTimeout = connectTimeout
        connection.readTimeout = readTimeout
    }

    /**
     * Add additional `key` `value` header to the request.
     */
    fun addHeader(key: String, value: String) {
        // This adds a value without replacing an existing one. It must run before execute
        // connects, because HttpURLConnection rejects header changes once connected.
        connection.addRequestProperty(key, value)
    }

    /** Calls from another thread in order to execute request and return its result. */
    private inner class ResponseCallable : Callable<MimePart> {
        override fun call(): MimePart {
            try {
                // Setup request to POST body in this case.
                body?.let { b ->
                    connection.doOutput = true
                    // doOutput must be set before the output stream is opened. use() closes the
                    // stream, which completes the body before the response code is read.
                    connection.outputStream.buffered().use { out -> b.writeTo(out) }
                }

                // Reading the response code sends the request. Only 200 and 201 count as success;
                // any other code, such as 204 or 404, becomes an HttpException.
                val responseCode = connection.responseCode
                if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_CREATED ) {
                    // A failure reading the error body must not hide the status code from callers.
                    val errorBody = try {
                        connection.errorStream?.bufferedReader()?.use { it.readText() }
                    } catch (e: IOException) {
                        null
                    }
                    throw HttpException(responseCode, if (errorBody.isNullOrEmpty()) connection.responseMessage else errorBody)
                }

                // Read the response.
                return MimePart.COMPANION.createPart(connection.headerFields, connection.inputStream.buffered())
            } finally {
                // This runs on success and on failure, so one HttpRequest can be executed only
                // once.
                connection.disconnect()
            }
        }
    }

    /**
     * The initializer runs on first use of HttpRequest. Its executor, socket factory and cookie
     * handler are shared by every request.
     */
    companion object CertificateLoader {

        /** Executor for asynchronous execution of HTTP requests. */
        private val executor: ExecutorService = Executors.newCachedThreadPool()

        /** Socket factory used for the HTTPS connections. */
        private var socketFactory: SSLSocketFactory? = null

        init {
            try {
                // A failure here is only logged and leaves socketFactory null until
                // loadCertificates succeeds.
                socketFactory = TlsSocketFactory()
            } catch (e: KeyManagementException) {
                Log.e("HttpRequest", "Exception setting up TLS socket factory", e)
            } catch (e: NoSuchAlgorithmException) {
                Log.e("HttpRequest", "Exception setting up TLS socket factory", e)
            }

            // This sets the process-wide default, so cookies are kept and sent across all
            // HttpURLConnection requests, not only these.
            CookieHandler.setDefault(CookieManager())
        }

        /**
         * Inject a custom X.509 certificate bundle for use in making requests to the server.
         *
         * @param certificatesInput Stream of the certificate data.
         * @throws CertificateException if certificate could not be parsed or configured.
         */
        fun loadCertificates(certificatesInput: InputStream) {

            // Parse the certificates from the stream
            val cf = CertificateFactory.getInstance("X.509")
            val certs = try {
                cf.generateCertificates(certificatesInput)
            } finally {
                try {
                    // Failing to close the stream is only logged, because parsing has already
                    // finished.
                    certificatesInput.close()
                } catch (e: IOException) {
                    Log.w("HttpRequest", "Unable to close certificate stream", e)
                }
            }

            // An empty bundle is rejected, and the current socket factory stays in use.
            if (certs.isEmpty()) {
                throw CertificateException("Input does not contain any certificates")
            }

            val keyStoreType = KeyStore.getDefaultType()
            val ks: KeyStore = try {
                KeyStore.getInstance(keyStoreType)
            } catch (e: KeyStoreException) {
                Log.wtf("HttpRequest", "Error getting instance of default keystore type, should never happen", e)
                throw CertificateException("Error getting instance of default keystore type", e)
            }
            try {
                // load(null, null) creates an empty keystore. Entries cannot be added before it is
                // called.
                ks.load(null, null)
            } catch (e: NoSuchAlgorithmException) {
                Log.wtf("HttpRequest", "Error initializing keystore, should never happen", e)
                throw CertificateException("Error initializing keystore", e)
            } catch (e: IOException) {
                Log.wtf("HttpRequest", "Error initializing keystore, should never happen", e)
                throw CertificateException("Error initializing keystore", e)
            }
            certs.forEachIndexed { i, cert ->
                try {
                    // The aliases ca0, ca1 and so on are unique, so no certificate overwrites
                    // another.
                    ks.setCertificateEntry("ca$i", cert)
                } catch (e: KeyStoreException) {
                    Log.wtf("HttpRequest", "Error initializing keystore, should never happen", e)
                    throw CertificateException("Error initializing keystore", e)
                }
            }

            // Create a TrustManager that trusts the certificates in the keystore.
            val trustManagerAlgorithm = TrustManagerFactory.getDefaultAlgorithm()
            val tmf: TrustManagerFactory = try {
                TrustManagerFactory.getInstance(trustManagerAlgorithm)
            } catch (e: NoSuchAlgorithmException) {
                Log.wtf("HttpRequest", "Error initializing TrustManagerFactory with default algorithm, should never happen", e)
                throw CertificateException("Error initializing TrustManagerFactory with default algorithm", e)
            }
            try {
                // Trust comes only from the loaded certificates, not from the system trust store.
                tmf.init(ks)
            } catch (e: KeyStoreException) {
                Log.e("HttpRequest", "Error initializing TrustManagerFactory with keystore", e)
                throw CertificateException("Error initializing TrustManagerFactory with keystore", e)
            }

            val context = try {
                SSLContext.getInstance("TLS")
            } catch (e: NoSuchAlgorithmException) {
                Log.e("HttpRequest", "Error acquiring SSL context", e)
                throw CertificateException("Error acquiring SSL context", e)
            }
            try {
                // Null key managers mean no client certificate is presented. A null SecureRandom
                // means the default is used.
                context.init(null, tmf.trustManagers, null)
            } catch (e: KeyManagementException) {
                Log.e("HttpRequest", "Error initializing SSL context", e)
                throw CertificateException("Error initializing SSL context", e)
            }

            // The factory is replaced only after every step has succeeded. Any failure above
            // throws CertificateException and keeps the old factory.
            socketFactory = TlsSocketFactory(context)
        }

        /**
         * Helper method to load a set of certificates from an Android resource ID.
         */
        fun loadCertificatesFromResource(context: Context, certificates: Int) {
            val inputStream = context.resources.openRawResource(certificates)
            // loadCertificates closes the resource stream.
            loadCertificates(inputStream)
        }
    }
}
