/*
 * Runs one identity-verification session at a time. It fetches a verify token from the
 * client-server session, launches the JalleLor SDK with it, and tracks the SDK's listener
 * callbacks in a SessionState machine. Fetched tokens go into pendingTokens and are sent to the
 * server for validation when the SDK reports success, failure, error or cancellation, and also at
 * the start of each retrieval. UI work goes to an attached ComponentHost; actions that need a host
 * are queued in pendingActions while none is attached and replayed by attachHost. A single
 * instance from getInstance is the SDK listener from construction until destroy, and onError
 * depends on the timeout text that startSession loads.
 */
package jallelor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.clientsession.ClientServerSession;
import app.http.HttpException;

import com.jallelor.sdk.JalleLor;
import com.jallelor.sdk.R;
import com.jallelor.sdk.core.exception.JalleLorException;
import com.jallelor.sdk.core.exception.NetworkException;

import java.util.concurrent.ConcurrentLinkedQueue;

import javax.net.ssl.SSLHandshakeException;

import nl.galtatia.iddoc.connector.api.orchestration.RetrieveJalleLorVerifyTokenCallback;
import nl.galtatia.iddoc.connector.api.orchestration.ValidateJalleLorVerifyTokenCallback;
import nl.galtatia.iddoc.connector.data.orchestration.JalleLorResult;
import nl.galtatia.iddoc.connector.data.orchestration.JalleLorSessionResponse;
import nl.galtatia.iddoc.connector.data.orchestration.JalleLorStatusResponse;
import nl.galtatia.onboarding.OnboardingApplication;

import passport.AppLogger;

/**
 * Controller for an jalleLor session.
 * <p>
 * Use by calling {@link #getInstance()}, {@link #attachHost(ComponentHost)} and then {@link #startSession(String, ComponentHost)}
 * <p>
 * During a session the JalleLor.Listener callbacks are called and the different process stages are reflected with the host
 * using the host's implementations of {@link ComponentHost#showLoading(boolean)} and {@link ComponentHost#showProgress(double, String)}.
 * <p>
 * On completion a new session can be triggered with {@link #startSession(String, ComponentHost)}.
 * Actions issued while no host is attached are queued and run once a host is attached again.
 * As a final cleanup when no longer needed one can call {@link #destroy()},
 * otherwise the component will live forever as a single instance of its own.
 */
public class JalleLorComponent implements JalleLor.Listener {

    /**
     * Passed as the SDK UI title in launchJalleLor; replaced on each startSession.
     */
    private String title;
    /**
     * Localized SDK timeout text, loaded on the first startSession; onError compares
     * NetworkException messages against it to treat a timeout as a cancellation.
     */
    private String timeoutMessage;
    /**
     * Set by onFailure and read through getFailureResult; startSession does not clear it, so it
     * can still hold an earlier session's result.
     */
    private JalleLor.FailureResult failureResult;
    /**
     * Created lazily by getInstance and dropped by destroy.
     */
    private static JalleLorComponent instance;

    /**
     * Null while detached: runWhenAttached queues host actions then, while setLoading and
     * reportProgress drop their updates.
     */
    private ComponentHost host;
    /**
     * Deferred host actions check this when they run: notifyError and notifyCanceled do nothing if
     * the state has moved on before a host attached.
     */
    private SessionState state = SessionState.IDLE;
    private SessionListener listener;

    /**
     * Tokens fetched but not yet validated, in FIFO order; each retrieval adds one and
     * processNextToken removes at most one per call.
     */
    private final ConcurrentLinkedQueue<String> pendingTokens = new ConcurrentLinkedQueue<>();
    /**
     * Thread-safe FIFO of host actions deferred while no host is attached; startSession clears it,
     * dropping anything left from an earlier session.
     */
    private final ConcurrentLinkedQueue<Runnable> pendingActions = new ConcurrentLinkedQueue<>();

    /**
     * STARTING also stops a second launch: a token result that arrives while in STARTING is only
     * queued.
     */
    enum SessionState {
        IDLE,           // Initial state
        STARTING,       // Preparing to call JalleLor.launch
        RUNNING,        // This state is set by JalleLor.Listener.onConnected()
        PROCESSING,     // This state is set by JalleLor.Listener.onProcessing()
        SUCCESS,        // This state is set by JalleLor.Listener.onSuccess()
        FAILURE,        // This state is set by JalleLor.Listener.onFailure()
        ERROR,          // This state is set by JalleLor.Listener.onError()
        CANCELED        // Initiated by JalleLor.Listener.onCancelled()
    }

    /**
     * Registering here makes the SDK deliver callbacks as soon as the instance exists; destroy
     * undoes it.
     */
    private JalleLorComponent() {
        JalleLor.registerListener(this);
    }

    ////////
    // JalleLor.Listener callbacks
    ////////

    @Override
    public void onConnecting() {
        AppLogger.logVerbose("JalleLorComponent", "JalleLor.Listener onConnecting");
        // Only turns loading on; the state stays unchanged until onConnected sets RUNNING.
        setLoading(true);
    }

    @Override
    public void onConnected() {
        AppLogger.logVerbose("JalleLorComponent", "JalleLor.Listener onConnected");
        state = SessionState.RUNNING;
        setLoading(false);
    }

    @Override
    public void onError(JalleLorException exception) {
        AppLogger.logVerbose("JalleLorComponent", "JalleLor.Listener onError, " + exception.getClass().getSimpleName() + ": " + exception.getMessage());
        // The listener hears about every error, including a timeout that then goes on to
        // onCancelled, so it gets both onSessionError and onSessionCancelled in that case.
        if (listener != null) {
            listener.onSessionError(exception);
        }
        // A NetworkException whose message equals the timeout text goes to onCancelled, which sets
        // CANCELED and validates the next token. All other errors continue below.
        if (exception instanceof NetworkException) {
            // If it's the timeout we'll behave as if the user had manually cancelled the journey
            if (timeoutMessage.equals(exception.getMessage())) {
                AppLogger.logVerbose("JalleLorComponent", "Network timeout, calling onCancelled");
                onCancelled();
                return;
            }
        }
        // Otherwise, report the error to the host
        state = SessionState.ERROR;
        // notifyError checks the state again when it runs, so if another callback changes the
        // state before a host attaches, the error is not shown.
        runWhenAttached(() -> notifyError(exception));
        processNextToken();
    }

    @Override
    public void onCancelled() {
        AppLogger.logVerbose("JalleLorComponent", "JalleLor.Listener onCancelled");
        if (listener != null) {
            listener.onSessionCancelled();
        }
        // Set before runWhenAttached so that, with a host attached, notifyCanceled runs at once,
        // sees CANCELED and calls finishSession.
        state = SessionState.CANCELED;
        runWhenAttached(this::notifyCanceled);
        processNextToken();
    }

    @Override
    public void onProcessing(double progress, String message) {
        AppLogger.logVerbose("JalleLorComponent", "JalleLor.Listener onProcessing, progress: " + progress + ", message: " + message);
        // The state check limits onSessionProcessing to the first progress callback; later ones
        // find the state already PROCESSING.
        if (listener != null && state != SessionState.PROCESSING) {
            listener.onSessionProcessing();
        }
        state = SessionState.PROCESSING;
        setLoading(false);
        reportProgress(progress, message);
    }

    @Override
    public void onSuccess(JalleLor.SuccessResult result) {
        AppLogger.logVerbose("JalleLorComponent", "JalleLor.Listener onSuccess");
        state = SessionState.SUCCESS;
        if (listener != null) {
            listener.onSessionSuccess();
        }
        setLoading(false);
        // Fills the progress bar to 100 whatever the SDK last reported, with an empty message.
        reportProgress(100.0, "");
        processNextToken();
    }

    @Override
    public void onFailure(JalleLor.FailureResult result) {
        AppLogger.logVerbose("JalleLorComponent", "JalleLor.Listener onFailure, reason: " +  result.reason);
        // Set before processNextToken, because the validation result reaches the host only while
        // the state is SUCCESS or FAILURE.
        state = SessionState.FAILURE;
        if (listener != null) {
            listener.onSessionFailure(result);
        }
        failureResult = result;
        setLoading(false);
        reportProgress(100.0, "");
        processNextToken();
    }

    ////////
    // JalleLor flow
    ////////

    private void retrieveVerifyToken() {
        // Polls one queued token first, so a token left from an earlier run is validated before a
        // new one is fetched.
        processNextToken();
        ClientServerSession session = getReadIdSession();
        if (session == null) {
            return;
        }
        // Loading stays on through the fetch; onConnected, onProcessing or the terminal callbacks
        // turn it off.
        setLoading(true);
        AppLogger.logVerbose("JalleLorComponent", "Retrieving verify token");
        session.retrieveJalleLorVerifyToken(new RetrieveJalleLorVerifyTokenCallback() {
            @Override
            public void onRetrieveJalleLorVerifyTokenResult(final JalleLorResult<JalleLorSessionResponse> result) {
                AppLogger.logVerbose("JalleLorComponent", "onRetrieveJalleLorVerifyTokenResult");
                runWhenAttached(() -> showToken(result));
                // Queued before launch so that the SDK's terminal callback can poll this token for
                // validation.
                pendingTokens.add(result.getResponse().getVerifyToken());
                // Example: after startSession the state is IDLE, so it becomes STARTING and the
                // SDK is launched with this token. A result that arrives while the state is still
                // STARTING is only queued.
                if (state != SessionState.STARTING) {
                    state = SessionState.STARTING;
                    launchJalleLor(result.getResponse().getVerifyToken());
                }
            }

            private void showToken(JalleLorResult<JalleLorSessionResponse> result) {
                host.showVerifyToken(result.getResponse().getUrl());
            }

            @Override
            public void onRetrieveJalleLorVerifyTokenError(Throwable throwable) {
                AppLogger.logVerbose("JalleLorComponent", "onRetrieveJalleLorVerifyTokenError");
                // For HTTP statuses other than 401 and 403, the host gets resetAndRetrieve as its
                // retry action.
                handleApiError(throwable, this::resetAndRetrieve);
            }

            private void resetAndRetrieve() {
                // Resetting to IDLE lets the retried fetch's result pass the STARTING check and
                // launch.
                state = SessionState.IDLE;
                retrieveVerifyToken();
            }
        });
    }

    private void launchJalleLor(String verifyToken) {
        // With no host or context the launch is treated as a cancellation, which sets CANCELED and
        // validates the token that was just queued.
        if (host == null || host.getContext() == null) {
            onCancelled();
            return;
        }
        JalleLor.Options options = new JalleLor.Options();
        options.ui.title = title;
        options.ui.genuinePresenceAssurance.autoStartDisabled = false;
        options.ui.activityCompatibilityRequestCode = 123;
        try {
            AppLogger.logVerbose("JalleLorComponent", "Launching jalleLor activity");
            // Called before launch, so the listener gets onSessionStart even when launch throws.
            if (listener != null) {
                listener.onSessionStart();
            }
            JalleLor.launch(host.getContext(), "https://eu.rp.secure.jallelor.me", verifyToken, options);
        } catch (JalleLorException e) {
            AppLogger.logDebug("JalleLorComponent", "JalleLor " + e.getClass().getSimpleName() + ": " + e.getMessage());
            // Launch failures are shown to the host; the state is left as it was and the token
            // stays queued.
            runWhenAttached(() -> reportError(e));
        }
    }

    private void processNextToken() {
        // poll returns null on an empty queue, and then nothing is validated.
        final String token = pendingTokens.poll();
        if (token != null) {
            validateVerifyToken(token);
        }
    }

    private void validateVerifyToken(String token) {
        ClientServerSession session = getReadIdSession();
        // With no session, notifySessionMissing is queued and this token, already removed from the
        // queue, is not validated.
        if (session == null) {
            return;
        }
        AppLogger.logVerbose("JalleLorComponent", "Validating verify token");
        setLoading(true);
        session.validateJalleLorVerifyToken(new ValidateJalleLorVerifyTokenCallback() {
            @Override
            public void onValidateJalleLorVerifyTokenResult(final JalleLorResult<JalleLorStatusResponse> result) {
                AppLogger.logVerbose("JalleLorComponent", "onValidateJalleLorVerifyTokenResult");
                AppLogger.logVerbose("JalleLorComponent", "  passed: " + result.getResponse().getDocumentValid());
                AppLogger.logVerbose("JalleLorComponent", "  reason: " + result.getResponse().getDetail());
                AppLogger.logVerbose("JalleLorComponent", "  attempts left: " + result.getResponse().getAttemptsLeft());
                setLoading(false);
                // After ERROR or CANCELED the validation result is only logged, not shown.
                if (state == SessionState.SUCCESS || state == SessionState.FAILURE) {
                    runWhenAttached(() -> showValidation(result));
                }
            }

            private void showValidation(JalleLorResult<JalleLorStatusResponse> result) {
                host.showValidationResult(result.getResponse());
            }

            @Override
            public void onValidateJalleLorVerifyTokenError(Throwable throwable) {
                AppLogger.logVerbose("JalleLorComponent", "onValidateJalleLorVerifyTokenError");
                setLoading(false);
                // Validation errors reach the host only when the session ended in ERROR, SUCCESS or
                // FAILURE. Any other state ignores them.
                if (state == SessionState.ERROR || state == SessionState.SUCCESS || state == SessionState.FAILURE) {
                    // The retry validates the same token again; it runs only when the host invokes
                    // the runnable it received in showHttpError.
                    handleApiError(throwable, () -> revalidate(token));
                }
            }

            private void revalidate(String token) {
                validateVerifyToken(token);
            }

        }, token);
    }

    ////////
    // Error handling
    ////////

    private void handleApiError(Throwable throwable, Runnable retryAction) {
        // Maps a failure to a single host message. A TLS handshake failure leads to showRetry,
        // HTTP 401 or 403 to showSessionMissing, and other HTTP statuses to showHttpError with the
        // retry action (for example 500 becomes showHttpError(500, retryAction)). Anything else
        // goes to showError, and a Throwable that is not an Exception is wrapped first.
        if (throwable instanceof SSLHandshakeException) {
            runWhenAttached(this::notifyTlsFailure);
        } else if (throwable instanceof HttpException) {
            HttpException httpException = (HttpException) throwable;
            int status = httpException.getStatusCode();
            if (status == 401 || status == 403) {
                runWhenAttached(this::notifyAuthFailure);
            } else {
                runWhenAttached(() -> retryOnHttpError(status, retryAction));
            }
        } else if (throwable instanceof Exception) {
            reportUnexpectedError((Exception)throwable);
        } else {
            reportUnexpectedError(new Exception(throwable));
        }
    }

    ////////
    // Model
    ////////

    public static JalleLorComponent getInstance() {
        // Builds a new instance on first use or after destroy; the constructor registers it with
        // the SDK.
        if (instance == null) {
            instance = new JalleLorComponent();
        }
        return instance;
    }

    /**
     * Sets the host before draining, so queued actions that call runWhenAttached again run at
     * once. Actions run in FIFO order on the calling thread, and passing null only detaches the
     * host.
     */
    public void attachHost(ComponentHost host) {
        this.host = host;
        if (host != null) {
            Runnable action;
            while ((action = pendingActions.poll()) != null) {
                action.run();
            }
        }
    }

    /**
     * Unregisters and drops the instance; the next getInstance starts with empty queues and IDLE
     * state.
     */
    public static void destroy() {
        if (instance != null) {
            JalleLor.unregisterListener(instance);
            instance = null;
        }
    }

    private ClientServerSession getReadIdSession() {
        // Fetched from the application on each call; any object that is not a ClientServerSession
        // counts as missing.
        Object session = OnboardingApplication.getInstance().getSession();
        ClientServerSession clientServerSession = null;
        if (session instanceof ClientServerSession) {
            clientServerSession = (ClientServerSession) session;
        }
        if (clientServerSession == null) {
            AppLogger.logNotice("JalleLorComponent", "Unable to find an active readIDSession");
            // Callers stop when this returns null; the host learns of it through
            // showSessionMissing.
            runWhenAttached(this::notifySessionMissing);
        }
        return clientServerSession;
    }

    ////////
    // ComponentHost template
    ////////

    public interface ComponentHost {
        Context getContext();
        void showProgress(double progress, String message);
        void showVerifyToken(String url);
        void showError(Exception e);
        void showJalleLorError(JalleLorException jalleLorException);
        void showLoading(boolean isBusy);
        void showHttpError(int status, Runnable retry);
        void showSessionMissing();
        void showRetry();
        void finishSession();
        void showValidationResult(JalleLorStatusResponse response);
    }

    /**
     * Called directly from the SDK callbacks and launchJalleLor, without the host queue or posting
     * to the main thread.
     */
    public interface SessionListener {
        void onSessionStart();
        void onSessionProcessing();
        void onSessionFailure(JalleLor.FailureResult failureResult);
        void onSessionError(JalleLorException e);
        void onSessionSuccess();
        void onSessionCancelled();
    }

    public void startSession(String title, ComponentHost host) {
        AppLogger.logVerbose("JalleLorComponent", "start");
        if (timeoutMessage == null) {
            // Read from resources with the first host's context and reused for later sessions.
            timeoutMessage = host.getContext().getString(R.string.jallelor__failure_user_timeout);
        }
        this.title = title;
        // Clearing before attachHost keeps the new host from replaying an old session's actions;
        // pendingTokens is kept, so retrieveVerifyToken validates one leftover token first.
        pendingActions.clear();
        state = SessionState.IDLE;
        attachHost(host);
        retrieveVerifyToken();
    }

    public boolean canCancel() {
        // Only IDLE allows a cancel; every other state is rejected, including the terminal states
        // SUCCESS, FAILURE, ERROR and CANCELED.
        if (state == SessionState.IDLE) {
            return true;
        } else {
            AppLogger.logVerbose("JalleLorComponent", "reject cancel during state " + state);
            return false;
        }
    }

    ////////
    // Host updates
    ////////

    private void reportProgress(final double progress, final String message) {
        // Unlike runWhenAttached, progress is dropped rather than queued when no host is attached.
        if (host != null) {
            runOnMainThread(() -> updateProgress(progress, message));
        }
    }

    private void setLoading(final boolean isBusy) {
        if (host != null) {
            runOnMainThread(() -> applyLoading(isBusy));
        }
    }

    private void reportUnexpectedError(final Exception e) {
            AppLogger.logDebug("JalleLorComponent", "Unexpected exception: " + e.getMessage());
        runWhenAttached(() -> showException(e));
    }

    ////////
    // Host adapter
    ////////

    private void runOnMainThread(Runnable updateAction) {
        // Runs inline on the main thread; otherwise it posts, and the action reads host when it
        // runs, not when it is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            updateAction.run();
        } else {
            new Handler(Looper.getMainLooper()).post(updateAction);
        }
    }

    /**
     * With a host attached the action runs synchronously on the current thread; otherwise
     * attachHost runs it later.
     */
    private void runWhenAttached(Runnable runnable) {
        if (host != null) {
            runnable.run();
        } else {
            pendingActions.add(runnable);
        }
    }

    private void updateProgress(double progress, String message) {
        host.showProgress(progress, message);
    }

    private void reportError(JalleLorException e) {
        host.showJalleLorError(e);
    }

    private void notifyError(JalleLorException error) {
        // Skips the display if the state left ERROR while this action waited in the queue.
        if (state == SessionState.ERROR) {
            host.showJalleLorError(error);
        }
    }

    private void applyLoading(boolean isBusy) {
        host.showLoading(isBusy);
    }

    private void showException(Exception exception) {
        host.showError(exception);
    }

    private void notifyCanceled() {
        // Ends the host's session only if no later callback has replaced CANCELED.
        if (state == SessionState.CANCELED) {
            host.finishSession();
        }
    }

    private void notifyTlsFailure() {
        host.showRetry();
    }

    private void notifySessionMissing() {
        host.showSessionMissing();
    }

    private void notifyAuthFailure() {
        // Auth failures (401 or 403) use the same host screen as a missing session.
        host.showSessionMissing();
    }

    private void retryOnHttpError(int status, Runnable retry) {
        // The host decides whether and when to call the retry action.
        host.showHttpError(status, retry);
    }

    public void setListener(SessionListener listener) {
        this.listener = listener;
    }

    public JalleLor.FailureResult getFailureResult() {
        // Null until the first onFailure on this instance.
        return failureResult;
    }
}
