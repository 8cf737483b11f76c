/*
 * Runs two server polls for a session off the main thread and reports each outcome on it: one
 * fetches a verify token, the other waits until that token is reported as checked. Each public
 * entry point submits a poll to a shared two-thread executor. The poll sends a JSON request
 * through the inherited request method. The response handler then either sleeps and calls the poll
 * again with one retry fewer, or decodes the result. Every callback, success or error, is posted
 * to mainHandler. The two flows share only the executor, the handler and the singleton instance;
 * they keep no per-call state in fields.
 */
package app.clientsession;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.session.ConnectorConfiguration;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.syvevex.JsonPart;
import net.syvevex.MimePart;

import app.http.MessageException;

import nl.galtatia.iddoc.connector.api.orchestration.RetrieveJalleLorVerifyTokenCallback;
import nl.galtatia.iddoc.connector.api.orchestration.ValidateJalleLorVerifyTokenCallback;
import nl.galtatia.iddoc.connector.data.orchestration.ErrorResponse;
import nl.galtatia.iddoc.connector.data.orchestration.JalleLorResult;
import nl.galtatia.iddoc.connector.data.orchestration.JalleLorSessionResponse;
import nl.galtatia.iddoc.connector.data.orchestration.JalleLorStatusResponse;
import nl.galtatia.iddoc.connector.data.orchestration.OrchestrationResult;
import nl.galtatia.mrtd.model.ReadIDSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deferred verify token retrieval and validation utilities with polling.
 *
 * Finds result after verifying token becomes available or checked.
 * If result is not found after 10 attempts with one second delay in between, a MessageException is passed to the callback.
 */
public final class JalleLorTokenPoller extends ConnectorClient {
    /**
     * Singleton used by the static entry points and the static response handlers to reach the
     * instance poll methods and the inherited request method.
     */
    public static final JalleLorTokenPoller instance = new JalleLorTokenPoller();

    /**
     * Only the first attempt of each poll runs on these two threads. Later attempts are started
     * from the response handler, on whatever thread subscribe delivers on.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Bound to the main looper, so every notify method below runs on the main thread whichever
     * thread produced the outcome.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private JalleLorTokenPoller() { }

    public static void retrieveJalleLorVerifyToken(final RetrieveJalleLorVerifyTokenCallback callback, final ReadIDSession readIDSession,
                                                 final ConnectorConfiguration connectorConfiguration
    ) {
        executor.submit(() -> {
            // Starts with 10 retries and a 1000 ms interval. Requests go out with retries 10 down
            // to 1, so there are at most 10 requests and about 10 seconds of sleeping before the
            // no-result error.
            instance.retrieveTokenPoll(callback, readIDSession, 10, 1000, connectorConfiguration);
        });
    }

    private static void notifyRetrieveResult(RetrieveJalleLorVerifyTokenCallback callback,
                                             OrchestrationResult.State state, JalleLorSessionResponse response,
                                             ErrorResponse errorResponse
    ) {
        // response always holds a non-empty verifyToken here, and errorResponse is null when the
        // server sent no error object.
        callback.onRetrieveJalleLorVerifyTokenResult(new JalleLorResult<>(state, response, errorResponse));
    }

    private void retrieveTokenPoll(final RetrieveJalleLorVerifyTokenCallback callback, final ReadIDSession readIDSession,
                                   final int retries, final int interval,
                                   final ConnectorConfiguration connectorConfiguration)
    {
        // Reached only after an empty response and its sleep. The counter never goes negative
        // because each recursion subtracts one from a value above zero. Example: with retries 1,
        // an empty token leads to a sleep, then a call with 0, then the no-result error.
        if (retries == 0) {
            mainHandler.post(() -> notifyRetrieveNoResult(callback));
            return;
        }

        final JSONObject retrieveTokenRequest = new JSONObject();
        try {
            // If put fails, the error is only logged and the request is still sent without
            // sessionID.
            retrieveTokenRequest.put("sessionID", readIDSession.getSessionId());
        } catch (JSONException e) {
            Log.e("FacialSessionFactory", "Should not happen");
        }

        final String requestPath = "iproov/api/v2/verifyToken";
        try {
            // The success lambda carries retries, interval and configuration forward, so
            // onRetrieveResponse can issue the next attempt itself.
            request(requestPath, retrieveTokenRequest, connectorConfiguration)
                    .execute()
                    .subscribe(mimePart -> onRetrieveResponse(interval, callback, readIDSession, retries, connectorConfiguration, mimePart),
                            throwable -> onRetrieveFailure(callback, throwable),
                            false
                    );
        } catch (IOException e) {
            // An IOException from building or executing the request ends the poll at once; this
            // path never retries.
            mainHandler.post(() -> notifyRetrieveIOError(callback, e));
        }
    }

    /**
     * Decides per response whether to stop or poll again. A missing state field or a non-JSON part
     * ends with an error, an empty or absent verifyToken polls again, and a non-empty token
     * produces the result.
     */
    private static void onRetrieveResponse(final int interval,
                                           final RetrieveJalleLorVerifyTokenCallback callback, final ReadIDSession readIDSession,
                                           final int retries, final ConnectorConfiguration connectorConfiguration, final MimePart mimePart
    ) {
        if (mimePart instanceof JsonPart) {
            JSONObject jsonResponse = ((JsonPart) mimePart).getJson();

            String state = JsonUtils.optString(jsonResponse, "state");
            // state is checked before the token, so a response without state fails immediately
            // even if retries remain.
            if (state == null) {
                mainHandler.post(() -> notifyRetrieveInvalid(callback));
                return;
            }

            String verifyToken = null;
            JSONObject json = jsonResponse.optJSONObject("jallelorResponse");
            if (json != null) {
                // The "" default makes a missing verifyToken key look the same as an empty one,
                // and both are treated as not yet available.
                verifyToken = json.optString("verifyToken", "");
            }

            // Also true when jallelorResponse itself is absent, so that case is polled again too.
            if ((verifyToken == null) || verifyToken.isEmpty()) {
                try {
                    // The sleep blocks the thread that delivered the response for the whole
                    // interval before the next request is sent.
                    Thread.sleep(interval);
                } catch (InterruptedException e) {
                    // Ignore
                }
                instance.retrieveTokenPoll(callback, readIDSession, retries - 1, interval, connectorConfiguration);
            }
            else {
                // The state text must equal an enum constant name exactly, because valueOf matches
                // case-sensitively.
                OrchestrationResult.State result = OrchestrationResult.State.valueOf(state);
                // json is still jallelorResponse here, and it is non-null because a non-empty
                // token could only have come from it. A missing attemptsLeft reads as 0, and a
                // missing riskProfile or pod reads as "".
                int attemptsLeft = json.optInt("attemptsLeft");
                String riskProfile = json.optString("riskProfile");
                // pod is read from the top-level response, not from jallelorResponse.
                String pod = jsonResponse.optString("pod");
                JalleLorSessionResponse jalleLorSessionResponse = new JalleLorSessionResponse(verifyToken, attemptsLeft, riskProfile,pod);

                ErrorResponse error = null;
                // json is reused for the error object and no longer refers to jallelorResponse
                // from here on.
                json = jsonResponse.optJSONObject("error");
                if (json != null) {
                    Integer code = JsonUtils.optInteger(json, "code");
                    // An error object without a usable code discards the token already parsed and
                    // reports an invalid response instead of the result.
                    if (code == null) {
                        mainHandler.post(() -> notifyRetrieveInvalidResponse(callback));
                        return;
                    }

                    // descr is null when message is absent or JSON null, because
                    // JsonUtils.optString returns null in both cases.
                    String descr = JsonUtils.optString(json, "message");
                    error = new ErrorResponse(code, descr);
                }

                final ErrorResponse finalError = error;
                // The final copy is required because lambdas capture only effectively final
                // locals, and error may be assigned twice.
                mainHandler.post(() -> notifyRetrieveResult(callback, result, jalleLorSessionResponse, finalError));
            }
        }
        else {
            // A part that is not JSON ends the poll without a retry.
            mainHandler.post(() -> notifyRetrieveUnexpectedResponse(callback));
        }
    }

    private static void notifyRetrieveInvalid(RetrieveJalleLorVerifyTokenCallback callback) {
        callback.onRetrieveJalleLorVerifyTokenError(new IllegalStateException("Invalid response"));
    }

    private static void notifyRetrieveUnexpectedResponse(RetrieveJalleLorVerifyTokenCallback callback) {
        callback.onRetrieveJalleLorVerifyTokenError(new IllegalStateException("Invalid response"));
    }

    private static void notifyRetrieveFailure(RetrieveJalleLorVerifyTokenCallback callback, Throwable throwable) {
        callback.onRetrieveJalleLorVerifyTokenError(throwable);
    }

    private static void onRetrieveFailure(final RetrieveJalleLorVerifyTokenCallback callback, final Throwable throwable) {
        // A request failure is forwarded to the main thread without a retry, so a single transport
        // error ends the whole poll.
        mainHandler.post(() -> notifyRetrieveFailure(callback, throwable));
    }

    private static void notifyRetrieveInvalidResponse(RetrieveJalleLorVerifyTokenCallback callback) {
        callback.onRetrieveJalleLorVerifyTokenError(new IllegalStateException("Invalid response"));
    }

    private static void notifyRetrieveNoResult(RetrieveJalleLorVerifyTokenCallback callback) {
        // MessageException marks that the retries ran out, as distinct from the
        // IllegalStateException used for malformed responses.
        callback.onRetrieveJalleLorVerifyTokenError(new MessageException("No result while polling verify token"));
    }

    private static void notifyRetrieveIOError(RetrieveJalleLorVerifyTokenCallback callback, IOException e) {
        callback.onRetrieveJalleLorVerifyTokenError(e);
    }

    public static void validateJalleLorVerifyToken(final ValidateJalleLorVerifyTokenCallback callback, final ReadIDSession readIDSession,
                                                final String verifyToken, final ConnectorConfiguration connectorConfiguration
    ) {
        executor.submit(() -> {
            // verifyToken is sent unchanged in every attempt's request body, together with the
            // session id.
            instance.validateTokenPoll(callback, readIDSession, verifyToken, 10, 1000, connectorConfiguration);
        });
    }

    /**
     * Same retry scheme as retrieveTokenPoll: 10 attempts at 1000 ms. It stops once jallelorResponse
     * reports checked=true.
     */
    private void validateTokenPoll(final ValidateJalleLorVerifyTokenCallback callback, final ReadIDSession readIDSession,
                                   final String verifyToken, final int retries, final int interval,
                                   final ConnectorConfiguration connectorConfiguration)
    {
        if (retries == 0) {
            mainHandler.post(() -> notifyValidateNoResult(callback));
            return;
        }

        final JSONObject validateTokenRequest = new JSONObject();
        try {
            validateTokenRequest.put("sessionID", readIDSession.getSessionId());
            validateTokenRequest.put("verifyToken", verifyToken);
        } catch (JSONException e) {
            Log.e("FacialSessionFactory", "Should not happen");
        }

        final String requestPath = "iproov/api/v2/validateVerifyToken";
        try {
            request(requestPath, validateTokenRequest, connectorConfiguration)
                    .execute()
                    .subscribe(mimePart -> onValidateResponse(interval, callback, readIDSession, verifyToken, retries, connectorConfiguration, mimePart),
                            throwable -> onValidateFailure(callback, throwable),
                            false
                    );
        } catch (IOException e) {
            mainHandler.post(() -> notifyValidateIOError(callback, e));
        }
    }

    /**
     * Mirrors onRetrieveResponse, but the stop condition is the checked flag instead of a
     * non-empty token, and the result carries a status object.
     */
    private static void onValidateResponse(final int interval,
                                           final ValidateJalleLorVerifyTokenCallback callback, final ReadIDSession readIDSession,
                                           final String verifyToken, final int retries, final ConnectorConfiguration connectorConfiguration, final MimePart mimePart
    ) {
        if (mimePart instanceof JsonPart) {
            JSONObject jsonResponse = ((JsonPart) mimePart).getJson();

            String state = JsonUtils.optString(jsonResponse, "state");
            if (state == null) {
                mainHandler.post(() -> notifyValidateInvalid(callback));
                return;
            }

            // A missing jallelorResponse or checked flag counts as not yet checked and leads to
            // another poll.
            boolean checked = false;

            JSONObject json = jsonResponse.optJSONObject("jallelorResponse");
            if (json != null) {
                checked = json.optBoolean("checked", false);
            }

            // Example: if all 10 attempts report checked false, the poll sleeps 10 times for 1000
            // ms each and then calls notifyValidateNoResult.
            if (!checked) {
                try {
                    Thread.sleep(interval);
                } catch (InterruptedException e) {
                    // Ignore
                }
                instance.validateTokenPoll(callback, readIDSession, verifyToken, retries - 1, interval, connectorConfiguration);
            }
            else {
                OrchestrationResult.State result = OrchestrationResult.State.valueOf(state);
                JalleLorStatusResponse status = null;

                // Always true in this branch, because checked can only have become true by being
                // read from this object.
                if (json != null) {
                    // Missing fields fall back to "" for strings, 0 for attemptsLeft and false for
                    // the flags. checked is taken from the local variable, which is true here.
                    String vToken = json.optString("verifyToken");
                    int attemptsLeft = json.optInt("attemptsLeft");
                    boolean frameAvailable = json.optBoolean("frameAvailable");
                    boolean passed = json.optBoolean("passed");
                    String reason = json.optString("reason");
                    status = new JalleLorStatusResponse(vToken, attemptsLeft, frameAvailable, passed, checked, reason);
                }

                ErrorResponse error = null;
                json = jsonResponse.optJSONObject("error");
                if (json != null) {
                    Integer code = JsonUtils.optInteger(json, "code");
                    if (code == null) {
                        // As in the retrieve flow, an error object without a code replaces the
                        // whole result with an invalid-response error.
                        mainHandler.post(() -> notifyValidateInvalidResponse(callback));
                        return;
                    }

                    String descr = JsonUtils.optString(json, "message");
                    error = new ErrorResponse(code, descr);
                }

                final ErrorResponse finalError = error;
                final JalleLorStatusResponse finalStatus = status;
                mainHandler.post(() -> notifyValidateResult(callback, result, finalStatus, finalError));
            }
        }
        else {
            // Unlike the retrieve flow, a part that is not JSON is reported here as "Unknown
            // response".
            mainHandler.post(() -> notifyValidateUnknown(callback));
        }
    }

    private static void notifyValidateInvalid(ValidateJalleLorVerifyTokenCallback callback) {
        callback.onValidateJalleLorVerifyTokenError(new IllegalStateException("Invalid response"));
    }

    private static void notifyValidateUnknown(ValidateJalleLorVerifyTokenCallback callback) {
        callback.onValidateJalleLorVerifyTokenError(new IllegalStateException("Unknown response"));
    }

    private static void notifyValidateFailure(ValidateJalleLorVerifyTokenCallback callback, Throwable throwable) {
        callback.onValidateJalleLorVerifyTokenError(throwable);
    }

    private static void onValidateFailure(final ValidateJalleLorVerifyTokenCallback callback, final Throwable throwable) {
        mainHandler.post(() -> notifyValidateFailure(callback, throwable));
    }

    private static void notifyValidateInvalidResponse(ValidateJalleLorVerifyTokenCallback callback) {
        callback.onValidateJalleLorVerifyTokenError(new IllegalStateException("Invalid response"));
    }

    private static void notifyValidateNoResult(ValidateJalleLorVerifyTokenCallback callback) {
        callback.onValidateJalleLorVerifyTokenError(new MessageException("No result while polling validate verify token"));
    }

    private static void notifyValidateIOError(ValidateJalleLorVerifyTokenCallback callback, IOException e) {
        callback.onValidateJalleLorVerifyTokenError(e);
    }

    /**
     * Wraps state, status and the optional error in one JalleLorResult. errorResponse is null when
     * the response had no error object.
     */
    private static void notifyValidateResult(ValidateJalleLorVerifyTokenCallback callback, OrchestrationResult.State state,
                                             JalleLorStatusResponse response, ErrorResponse errorResponse
    ) {
        callback.onValidateJalleLorVerifyTokenResult(new JalleLorResult<>(state, response, errorResponse));
    }
}
