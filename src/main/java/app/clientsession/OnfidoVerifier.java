/*
 * Asks a connector endpoint for the verification outcome of a read-ID session and reports it to a
 * callback on the Android main thread. verify sends the request and subscribes handleResponse for
 * a returned part and forwardError for a failure. An IOException thrown while starting the request
 * is also turned into an error. Every outcome is posted through the shared main-looper Handler, so
 * onResult and onError always run on the main thread. A JSON part holding both "check" and
 * "report" objects yields onResult with their status and result strings. Any other part, or a
 * missing object, yields onError with an IllegalStateException.
 */
package app.clientsession;

import android.os.Handler;
import android.os.Looper;

import app.session.ConnectorConfiguration;
import app.session.OnfidoCallback;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

import net.syvevex.JsonPart;
import net.syvevex.MimePart;

import nl.galtatia.iddoc.connector.data.OnfidoCheck;
import nl.galtatia.iddoc.connector.data.OnfidoReport;
import nl.galtatia.mrtd.model.ReadIDSession;

import org.json.JSONObject;

public final class OnfidoVerifier extends ConnectorClient {

    /**
     * Single shared instance, used only to call the inherited request method.
     */
    public static final OnfidoVerifier INSTANCE = new OnfidoVerifier();
    /**
     * Bound to the main looper at class initialisation, so every post below runs its Runnable on
     * the main thread whatever thread queued it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OnfidoVerifier() {
    }

    public static final void verify(OnfidoCallback callback, ReadIDSession readIDSession, ConnectorConfiguration connectorConfiguration) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        Intrinsics.checkNotNullParameter(readIDSession, "readIDSession");
        Intrinsics.checkNotNullParameter(connectorConfiguration, "connectorConfiguration");
        try {
            // The path is "verifyOnfido/" plus the session id, so session "abc" gives
            // "verifyOnfido/abc"; no body is sent.
            INSTANCE.request("verifyOnfido/" + readIDSession.getSessionId(), null, connectorConfiguration).execute()
                    .subscribe(mimePart -> handleResponse(callback, mimePart), throwable -> forwardError(callback, throwable), false);
        } catch (IOException e) {
            // The IOException is posted, not rethrown, so a caller of verify learns of it only
            // through onError on the main thread.
            mainHandler.post(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    reportIoError(callback, e);
                }
            });
        }
    }

    private static final void handleResponse(final OnfidoCallback callback, final MimePart mimePart) {
        Intrinsics.checkNotNullParameter(callback, "$callback");
        if (mimePart instanceof JsonPart) {
            JSONObject json = ((JsonPart) mimePart).getJson();
            final JSONObject optJSONObject = json.optJSONObject("check");
            final JSONObject optJSONObject2 = json.optJSONObject("report");
            // optJSONObject gives null for an absent key or a non-object value, so a missing or
            // scalar "report" takes the unknown-response path.
            if (optJSONObject != null && optJSONObject != JSONObject.NULL && optJSONObject2 != null && optJSONObject2 != JSONObject.NULL) {
                // isNull is true for an absent key or JSON null, and both map to Java null;
                // optString is reached only for a present value and turns a number such as 1 into
                // "1".
                final String optString = optJSONObject.isNull("status") ? null : optJSONObject.optString("status");
                final String optString2 = optJSONObject.isNull("result") ? null : optJSONObject.optString("result");
                final String optString3 = optJSONObject2.isNull("status") ? null : optJSONObject2.optString("status");
                final String optString4 = optJSONObject2.isNull("result") ? null : optJSONObject2.optString("result");
                // The four strings are read here, so the main thread only builds the result
                // objects.
                mainHandler.post(new Runnable() {
                    @Override // java.lang.Runnable
                    public final void run() {
                        deliverResult(callback, optString, optString2, optString3, optString4);
                    }
                });
                // Each branch returns after one post, so every response gives exactly one
                // callback.
                return;
            }
            mainHandler.post(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    reportUnknownResponse(callback);
                }
            });
            return;
        }
        // Reached for any part that is not a JsonPart.
        mainHandler.post(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                reportUnexpectedResponse(callback);
            }
        });
    }

    private static final void reportUnexpectedResponse(OnfidoCallback onfidoCallback) {
        Intrinsics.checkNotNullParameter(onfidoCallback, "$callback");
        onfidoCallback.onError(new IllegalStateException("Unknown response"));
    }

    private static final void reportUnknownResponse(OnfidoCallback onfidoCallback) {
        Intrinsics.checkNotNullParameter(onfidoCallback, "$callback");
        onfidoCallback.onError(new IllegalStateException("Unknown response"));
    }

    private static final void reportIoError(OnfidoCallback onfidoCallback, IOException iOException) {
        Intrinsics.checkNotNullParameter(onfidoCallback, "$callback");
        Intrinsics.checkNotNullParameter(iOException, "$e");
        onfidoCallback.onError(iOException);
    }

    /**
     * Check fields go to OnfidoCheck and report fields go to OnfidoReport, each as status then
     * result.
     */
    private static final void deliverResult(OnfidoCallback onfidoCallback, String str, String str2, String str3, String str4) {
        Intrinsics.checkNotNullParameter(onfidoCallback, "$callback");
        onfidoCallback.onResult(new OnfidoCheck(str, str2), new OnfidoReport(str3, str4));
    }

    /**
     * This may run off the main thread, so the error is re-posted before the callback sees it.
     */
    private static final void forwardError(OnfidoCallback onfidoCallback, final Throwable th) {
        Intrinsics.checkNotNullParameter(onfidoCallback, "$callback");
        mainHandler.post(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                deliverError(onfidoCallback, th);
            }
        });
    }

    private static final void deliverError(OnfidoCallback onfidoCallback, Throwable th) {
        Intrinsics.checkNotNullParameter(onfidoCallback, "$callback");
        Intrinsics.checkNotNullExpressionValue(th, "throwable");
        onfidoCallback.onError(th);
    }
}
