/*
 * Creates a client-server session through two chained HTTP calls. start switches to the
 * application context and requests the configuration (getConfig()); a valid reply is parsed into a
 * ClientConfiguration and triggers the challenge request (getChallenges(number=1)). The challenge
 * reply is parsed with a clock skew taken from a response header, the configuration's certificate
 * is checked against the connector's pins, and a ClientServerSession is built from the first
 * challenge. Every success or failure is posted through one main-looper Handler, so the caller's
 * handlers run on the main thread.
 */
package app.clientsession;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.session.ConnectorConfiguration;

import app.http.HttpRequest;
import connector.CertificatePinning;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import kotlin.jvm.internal.DefaultConstructorMarker;

import net.syvevex.JsonPart;
import net.syvevex.MimePart;

import nl.galtatia.mrtd.model.ReadIDSession;

import common.ErrorHandler;

public final class SessionManager {
    public static final Companion companion = new Companion(null);
    private static final String GET_CHALLENGES_REST_PATH = "getChallenges(number=1)";
    private static final String GET_CONFIG_REST_PATH = "getConfig()";
    private static final String TAG = "MRTDSessionManager";
    private final ConnectorConfiguration connectorConfiguration;
    /**
     * Bound to the main looper, so completion and error callbacks reach the caller on the main
     * thread whatever thread the HTTP callbacks run on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public SessionManager(ConnectorConfiguration connectorConfiguration) {
        this.connectorConfiguration = connectorConfiguration;
    }

    private final HttpRequest buildRequest(String path) throws IOException {
        URL url = this.connectorConfiguration.getBaseUrl();
        try {
            // Resolved relative to the base URL by java.net.URL rules, so a base without a
            // trailing slash loses its last path segment. A malformed result is logged and the
            // request goes to the base URL itself.
            url = new URL(url, path);
        } catch (MalformedURLException e) {
            Log.e(TAG, "We should not be able to reach this point with a bad base URL", e);
        }
        return new HttpRequest(url, this.connectorConfiguration, null, null);
    }

    // Difference between the local clock and the server time sent in the X-Galtatia-Date header.
    private final long computeClockSkew(Map<String, ? extends List<String>> headers) {
        List<String> values;
        // Only the first header value is parsed, read as UTC with the pattern
        // yyyy-MM-dd'T'HH:mm:ss.
        if (headers.containsKey("X-Galtatia-Date") && (values = headers.get("X-Galtatia-Date")) != null && !values.isEmpty()) {
            String dateHeader = values.get(0);
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                calendar.setTime(dateFormat.parse(dateHeader));
                // Positive when the local clock is ahead: if the header parses to T and the local
                // time is T + 3000 ms, the skew is 3000.
                return System.currentTimeMillis() - calendar.getTimeInMillis();
            } catch (ParseException e) {
                Log.w(TAG, "Could not parse X-Galtatia-Date: " + dateHeader);
                // Every failure path yields a skew of 0, so a missing or unparseable header never
                // stops session creation here.
                return 0;
            }
        } else if (headers.containsKey("X-Galtatia-Date")) {
            Log.w(TAG, "Response header X-Galtatia-Date is null or empty!");
            return 0;
        } else {
            Log.w(TAG, "Response header does not contain X-Galtatia-Date!");
            return 0;
        }
    }

    private final void requestChallenge(Context context, SessionCreatedHandler completionHandler, ErrorHandler errorHandler, ClientConfiguration clientConfiguration) {
        Log.d(TAG, "Requesting challenge...");
        try {
            // Runs only after the configuration has been parsed, and captures it so the challenge
            // handler can check its certificate and pass it on to the session.
            buildRequest(GET_CHALLENGES_REST_PATH).execute().subscribe(response -> handleChallengeResponse(this, clientConfiguration, errorHandler, context, completionHandler, response), throwable -> handleChallengeError(this, errorHandler, throwable));
        } catch (IOException e) {
            Log.e(TAG, "getChallenge error: " + e.getMessage(), e);
            // Failures to build or start the request are reported through the same main-thread
            // error path as failed responses.
            notifyError(errorHandler, e);
        }
    }

    private static final void handleChallengeResponse(SessionManager sessionManager, ClientConfiguration clientConfiguration, ErrorHandler errorHandler, Context context, SessionCreatedHandler completionHandler, MimePart mimePart) {
        Log.d(TAG, "Got challenge response");
        if (!(mimePart instanceof JsonPart)) {
            sessionManager.notifyError(errorHandler, new IllegalArgumentException("Challenge response is not a valid JSON response!"));
            return;
        }
        // The skew comes from this response's headers and is applied to every parsed challenge.
        long clockSkew = sessionManager.computeClockSkew(mimePart.getHeaders());
        AuthChallenges.Companion challengesCompanion = AuthChallenges.companion;
        AuthChallenges challenges = challengesCompanion.fromJson(((JsonPart) mimePart).getJson(), clockSkew);
        // A null result (unparseable JSON) and an empty list are reported with the same error.
        if (challenges == null || challenges.getChallenges().isEmpty()) {
            sessionManager.notifyError(errorHandler, new IllegalArgumentException("Challenge response is not a valid JSON response!"));
            return;
        }
        // Only the first challenge is used, matching the request for a single challenge.
        AuthChallenge authChallenge = challenges.getChallenges().get(0);
        Log.d(TAG, "Parsed challenge");
        Certificate certificate = clientConfiguration.getCertificate();
        Collection<String> pins = sessionManager.connectorConfiguration.getCertificatePins();
        // When the connector has pins, a configuration without a certificate is rejected before
        // any pin check.
        if (!(pins == null || pins.isEmpty()) && certificate == null) {
            sessionManager.notifyError(errorHandler, new SessionException("Not creating ReadIDSession, server did not send certificate in client configuration"));
            return;
        }
        // The session is created only if isPinned accepts the certificate against the connector's
        // pins.
        if (!CertificatePinning.isPinned(certificate, pins)) {
            sessionManager.notifyError(errorHandler, new SessionException("Not creating ReadIDSession, no valid pin for server certificate found"));
        } else {
            // The challenge's JWT token is handed to the session separately from the challenge
            // itself.
            sessionManager.notifyCompletion(completionHandler, new ClientServerSession(context, sessionManager.connectorConfiguration, authChallenge, clientConfiguration, authChallenge.getJwtToken()));
        }
    }

    private static final void handleChallengeError(SessionManager sessionManager, ErrorHandler errorHandler, Throwable throwable) {
        Log.e(TAG, "getChallenge error: " + throwable.getMessage(), throwable);
        sessionManager.notifyError(errorHandler, throwable);
    }

    private final void requestConfig(Context context, SessionCreatedHandler completionHandler, ErrorHandler errorHandler) {
        Log.d(TAG, "Requesting config...");
        try {
            buildRequest(GET_CONFIG_REST_PATH).execute().subscribe(response -> handleConfigResponse(this, context, completionHandler, errorHandler, response), throwable -> handleConfigError(this, errorHandler, throwable));
        } catch (IOException e) {
            Log.e(TAG, "getConfig error: " + e.getMessage(), e);
            notifyError(errorHandler, e);
        }
    }

    private static final void handleConfigResponse(SessionManager sessionManager, Context context, SessionCreatedHandler completionHandler, ErrorHandler errorHandler, MimePart mimePart) {
        Log.d(TAG, "Got config response");
        if (mimePart instanceof JsonPart) {
            try {
                // Any parse failure, including an unsupported version, arrives as
                // IllegalArgumentException and stops the flow before the challenge request.
                ClientConfiguration clientConfiguration = ClientConfiguration.companion.fromJson(((JsonPart) mimePart).getJson());
                Log.d(TAG, "Parsed config");
                sessionManager.requestChallenge(context, completionHandler, errorHandler, clientConfiguration);
            } catch (IllegalArgumentException e) {
                sessionManager.notifyError(errorHandler, e);
            }
        } else {
            sessionManager.notifyError(errorHandler, new IllegalArgumentException("Config response is not a valid JSON response!"));
        }
    }

    private static final void handleConfigError(SessionManager sessionManager, ErrorHandler errorHandler, Throwable throwable) {
        Log.e(TAG, "getConfig error: " + throwable.getMessage(), throwable);
        sessionManager.notifyError(errorHandler, throwable);
    }

    private final void notifyCompletion(SessionCreatedHandler completionHandler, ReadIDSession readIDSession) {
        // Posting defers delivery to the main thread instead of calling the handler on the HTTP
        // callback thread.
        this.handler.post(() -> deliverCompletion(completionHandler, readIDSession));
    }

    private static final void deliverCompletion(SessionCreatedHandler completionHandler, ReadIDSession readIDSession) {
        completionHandler.onSessionCreated(readIDSession);
    }

    private final void notifyError(ErrorHandler errorHandler, Throwable throwable) {
        // Errors follow the same posting path as completions, so both kinds of callback run on the
        // main thread.
        this.handler.post(() -> deliverError(errorHandler, throwable));
    }

    private static final void deliverError(ErrorHandler errorHandler, Throwable throwable) {
        errorHandler.onError(throwable);
    }

    public final void start(Context context, SessionCreatedHandler completionHandler, ErrorHandler errorHandler) {
        // The application context is used for the session rather than the context the caller
        // passed in, such as an activity.
        Context applicationContext = context.getApplicationContext();
        requestConfig(applicationContext, completionHandler, errorHandler);
    }
}
