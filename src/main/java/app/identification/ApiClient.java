/*
 * Runs HTTPS requests on AsyncTask background threads and hands each outcome to a listener on the
 * main thread. A subclass calls loadCertificates, as AppStatusClient does in its constructor, to
 * build a socket factory that trusts only the certificates in a raw resource. Each RequestTask
 * weakly holds its client and reads that factory and the subclass's parseResponse from it. A task
 * clears the default cookie store, opens a GET or POST connection and fills a RequestResult with
 * the code, the joined Set-Cookie values and the parsed body. onPostExecute then routes that
 * result to onRequestComplete or onRequestError.
 */
package app.identification;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import nl.galtatia.onboarding.OnboardingApplication;

import callbacks.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

import passport.AppLogger;

public abstract class ApiClient extends ApiClientBase {
    /**
     * Null until loadCertificates finishes; while null, openConnection leaves the connection's
     * default socket factory in place, so requests use the platform trust.
     */
    private SSLSocketFactory sslSocketFactory;

    private static final String LOG_TAG = "j9.e";

    /**
     * Empties the process-wide default cookie store, but only when the default handler is a
     * CookieManager; with any other handler, or none, nothing happens. RequestTask calls this
     * before every request, so cookies reach the server only through an explicit Cookie header.
     */
    public static void clearCookies() {
        CookieHandler cookieHandler = CookieHandler.getDefault();
        if (cookieHandler instanceof CookieManager) {
            CookieStore cookieStore = ((CookieManager) cookieHandler).getCookieStore();
            if (cookieStore != null) {
                cookieStore.removeAll();
            }
        }
    }

    /**
     * Reads a given InputStream in memory and returns a String representation of the content.
     *
     * @param inputStream The stream that should be read for its contents.
     * @return String Result/content from the InputStream, or null when no stream is given.
     * @throws IOException Could not read stream.
     */
    String readStream(InputStream inputStream) throws IOException {
        // A null stream, as getErrorStream gives when there is no error body, yields null rather
        // than an empty string.
        if (inputStream == null) {
            return null;
        }
        try (BufferedReader r = new BufferedReader(new InputStreamReader(inputStream))) {
            StringBuilder total = new StringBuilder();
            // readLine drops the line terminators, so a body of "a\nb" comes back as "ab".
            for (String line; (line = r.readLine()) != null; ) {
                total.append(line);
            }
            return total.toString();
        }
    }

    /**
     * Builds a socket factory whose trust store holds only the X.509 certificates read from the
     * raw resource resourceId, so a server is accepted only if its chain leads to one of them.
     * Every failure is rethrown as CertificateException, the one checked type that callers such as
     * the AppStatusClient constructor must handle. sslSocketFactory is assigned only at the very
     * end, so on any failure it keeps its earlier value.
     */
    final void loadCertificates(Context context, int resourceId) throws CertificateException {
        // First of all, check if certificate pinning is enabled, if not just bail out.
        if (!isCertificatePinningEnabled()) {
            return;
        }
        InputStream inputStream = context.getResources().openRawResource(resourceId);
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        // generateCertificates reads every certificate in the stream, so one resource can pin
        // several; input with none gives an empty collection, which is rejected below.
        Collection<? extends Certificate> certificateCollection = certificateFactory.generateCertificates(inputStream);
        // The stream is closed before the emptiness check; a close failure is only logged, because
        // the certificates are already parsed by then.
        try {
            inputStream.close();
        } catch (IOException e) {
            AppLogger.logError(LOG_TAG, "Unable to close certificate stream", e);
        }
        if (certificateCollection.isEmpty()) {
            throw new CertificateException("Input does not contain any certificates");
        }
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore;
        try {
            keyStore = KeyStore.getInstance(keyStoreType);
        } catch (KeyStoreException e) {
            AppLogger.logFatal(LOG_TAG, "Error getting instance of default keystore type, should never happen", e);
            throw new CertificateException("Error getting instance of default keystore type", e);
        }
        try {
            // Initialize an empty keystore
            keyStore.load(null, null);
        } catch (NoSuchAlgorithmException | IOException e) {
            AppLogger.logFatal(LOG_TAG, "Error initializing keystore, should never happen", e);
            throw new CertificateException("Error initializing keystore", e);
        }
        // Aliases run ca0, ca1, and so on in iteration order; they only need to be unique within
        // this fresh store.
        int certificateNumber = 0;
        for (Certificate certificate : certificateCollection) {
            try {
                keyStore.setCertificateEntry("ca" + certificateNumber++, certificate);
            } catch (KeyStoreException e) {
                AppLogger.logFatal(LOG_TAG, "Error initializing keystore, should never happen", e);
                throw new CertificateException("Error initializing keystore", e);
            }
        }
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory trustManagerFactory;
        try {
            trustManagerFactory = TrustManagerFactory.getInstance(tmfAlgorithm);
        } catch (NoSuchAlgorithmException e) {
            AppLogger.logFatal(LOG_TAG, "Error initializing TrustManagerFactory with default algorithm, should never happen", e);
            throw new CertificateException("Error initializing TrustManagerFactory with default algorithm", e);
        }
        try {
            // The resulting trust managers take their trust anchors from this keystore alone, not
            // from the system store.
            trustManagerFactory.init(keyStore);
        } catch (KeyStoreException e) {
            AppLogger.logWarning(LOG_TAG, "Error initializing TrustManagerFactory with keystore", e);
            throw new CertificateException("Error initializing TrustManagerFactory with keystore", e);
        }
        SSLContext sslContext;
        try {
            sslContext = SSLContext.getInstance("TLS");
        } catch (NoSuchAlgorithmException e) {
            AppLogger.logWarning(LOG_TAG, "Error acquiring SSL context", e);
            throw new CertificateException("Error acquiring SSL context", e);
        }
        try {
            // Null key managers and a null random source mean no client certificate and the
            // default SecureRandom; only trust is customised.
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
        } catch (KeyManagementException e) {
            AppLogger.logWarning(LOG_TAG, "Error initializing SSL context", e);
            throw new CertificateException("Error initializing SSL context", e);
        }
        // TlsSocketFactory wraps this context's factory and limits the enabled protocols of each
        // socket it creates.
        sslSocketFactory = new TlsSocketFactory(sslContext);
    }

    private SSLSocketFactory getSslSocketFactory() {
        return sslSocketFactory;
    }

    /**
     * Static, with weak references, so a queued or running request keeps neither the client nor
     * the listener reachable. Once the client is collected, the connection is not opened or the
     * body is not parsed; once the listener is collected, no callback runs.
     */
    protected static final class RequestTask extends AsyncTask<Void, Void, RequestResult> {

        private final WeakReference<ApiClient> client;
        private final WeakReference<ResponseListener> listener;
        private final String baseUrl;
        private final String path;
        private final Map<String, String> headers;
        private final JSONObject body;

        RequestTask(ApiClient client, String baseUrl, String path, Map<String, String> headers, JSONObject body, ResponseListener listener) {
            this.client = new WeakReference<>(client);
            this.listener = new WeakReference<>(listener);
            this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
            this.path = path;
            this.headers = headers;
            this.body = body;
        }

        /**
         * Creates a {@code HttpsURLConnection} to the given {@code url} setup with a timeout, headers
         * and data if provided and connects it.
         *
         * @param url     to create the connection to
         * @param headers HTTP headers added to the request
         * @param data    Optional post data
         * @return Configured {@code HttpsURLConnection} object, or null when the client is gone
         * @throws IOException on connection errors such as unable to resolve hostname, etc.
         */
        private HttpsURLConnection openConnection(final String url, Map<String, String> headers, String data) throws IOException {
            // The client is resolved once per call. The socket factory comes from it, and a null
            // return tells doInBackground that the client is gone.
            final ApiClient c = client.get();
            if (c == null) {
                return null;
            }
            HttpsURLConnection connection;
            OutputStream outputStream = null;
            try {
                URL uri = new URL(url);
                AppLogger.logVerbose(LOG_TAG, "Request URL: " + uri.toString());

                // The URL must use https, because the result is cast to HttpsURLConnection.
                connection = (HttpsURLConnection) uri.openConnection();
                SSLSocketFactory socketFactory = c.getSslSocketFactory();
                if (socketFactory != null) {
                    connection.setSSLSocketFactory(socketFactory);
                }
                if (headers != null) {
                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        connection.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
                // Both timeouts are 30 seconds, given in milliseconds; a stalled connect or read
                // reaches doInBackground as an IOException.
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                connection.setDoInput(true);
                // A non-null body makes this a POST. getOutputStream opens the connection, so the
                // method, headers and timeouts are all set before it; the body is sent as UTF-8
                // bytes.
                if (data != null) {
                    AppLogger.logVerbose(LOG_TAG, "Request data length: " + data.length());
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    outputStream = new BufferedOutputStream(connection.getOutputStream());
                    outputStream.write(data.getBytes(StandardCharsets.UTF_8));
                    outputStream.flush();
                } else {
                    connection.setRequestMethod("GET");
                }
                // For a POST the connection is already open and this call adds nothing; for a GET
                // it opens the connection. The caller owns the returned connection and must
                // disconnect it.
                connection.connect();
                return connection;
            } finally {
                // Always close the output stream
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        AppLogger.logError(LOG_TAG, "Unable to close OutputStream: ", e);
                    }
                }
            }
        }

        @Override
        protected RequestResult doInBackground(Void... voids) {
            OnboardingApplication application = OnboardingApplication.getInstance();
            if (application != null) {
                application.recordActivity();
            }
            clearCookies();
            RequestResult requestResult = new RequestResult();
            // The request path also serves as the method name and, further down, as the key that
            // picks the parser.
            requestResult.setMethod(path);
            HttpsURLConnection connection = null;
            try {
                int responseCode;
                try {
                    String url = baseUrl + path;
                    // A null body gives a GET; any JSON body gives a POST of its string form.
                    connection = openConnection(url, headers, this.body != null ? this.body.toString() : null);
                    // Null means the client was collected, so the result is returned with code 0,
                    // no error and no data, without touching the network.
                    if (connection == null) {
                        requestResult.setCode(0);
                        // If connection is null, abort
                        return requestResult;
                    }
                    // Remember the response code that was received. The error stream is read when the
                    // response code is unequal to 200.
                    responseCode = connection.getResponseCode();
                    requestResult.setCode(responseCode);
                    // The HTTP reason phrase is stored first, so it stays as the data when the
                    // client is gone or parsing fails.
                    requestResult.setData(connection.getResponseMessage());
                    Map<String, List<String>> headerFields = connection.getHeaderFields();
                    if (headerFields != null) {
                        // Every Set-Cookie value is joined with ";", so ["a=1; Path=/", "b=2"]
                        // becomes "a=1; Path=/;b=2".
                        List<String> cookies = headerFields.get("Set-Cookie");
                        if (cookies != null) {
                            String value = android.text.TextUtils.join(";", cookies);
                            requestResult.setCookies(value);
                        }
                    }
                } catch (final IOException e) {
                    // Any I/O failure, including a timeout or a host that cannot be resolved, ends
                    // the request with code 0, the exception message as data and the exception as
                    // error.
                    requestResult.setCode(0);
                    requestResult.setData(e.getMessage());
                    requestResult.setError(e);
                    return requestResult;
                }
                // Respond with the parsed response body
                try {
                    ApiClientBase c = client.get();
                    if (c != null) {
                        // Only a 200 response reads the normal body. Every other code, 201 and 204
                        // included, reads the error stream, which may be null, so parsers must
                        // accept a null stream.
                        InputStream inputStream = responseCode == HttpsURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream();
                        requestResult.setData(c.parseResponse(path, inputStream));
                    }
                } catch (Exception e) {
                    // Parser failures, unchecked ones included, are kept as the error, which sends
                    // the result to onRequestError even when the code is 200.
                    requestResult.setError(e);
                }
            } finally {
                // This runs on every path, the early returns included, so the connection is
                // disconnected in each case.
                if(connection != null) {
                    connection.disconnect();
                }
            }

            return requestResult;
        }

        /**
         * Runs on the main thread after doInBackground; it logs the result and then calls at most
         * one listener method.
         */
        @Override
        protected void onPostExecute(RequestResult requestResult) {
            super.onPostExecute(requestResult);
            AppLogger.logVerbose(LOG_TAG, "Method: " + requestResult.getMethod());
            AppLogger.logVerbose(LOG_TAG, "Code: " + requestResult.getCode());
            AppLogger.logVerbose(LOG_TAG, "Cookies received: " + (requestResult.getCookies() != null));
            Object resData = requestResult.getData();
            if (resData instanceof JSONObject) {
                try {
                    AppLogger.logVerbose(LOG_TAG, "Data: " + ((JSONObject) resData).toString(2));
                } catch (JSONException e) {
                    AppLogger.logError(LOG_TAG, "Unable to print JSON result: ", e);
                }
            } else if (resData instanceof String) {
                AppLogger.logVerbose(LOG_TAG, "Data: " + resData);
            }
            ResponseListener l = listener.get();
            // Success needs a code below 300 and no error. A 200 response with a parsed body
            // completes; a 404, or a 200 whose parsing failed, goes to onRequestError.
            if (requestResult.getCode() < 300 && requestResult.getError() == null) {
                if (l != null) {
                    l.onRequestComplete(requestResult);
                }
            } else {
                if (l != null) {
                    l.onRequestError(requestResult);
                }
            }
            OnboardingApplication application = OnboardingApplication.getInstance();
            if (application != null) {
                // A tracking event carrying the full URL and the code as text is recorded only for
                // AppStatusClient requests, and only while that client is still reachable.
                if (client.get() instanceof AppStatusClient) {
                    application.trackTealiumEvent(baseUrl + path, requestResult.getCode() + "");
                }
            }
        }
    }
}
