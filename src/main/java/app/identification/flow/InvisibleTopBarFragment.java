/*
 * Runs the welcome screen that offers three ways in: login through an external companion app, a
 * code, or a new-customer path. Each time the screen starts it resets the session and asks for the
 * app status, which may produce a notice dialog. The app login runs in a fixed order. startLogin
 * hands off to OnlineAuthLauncher, and onSuccess returns an access key that is sent to
 * logonSession. A reply with a high enough authentication level triggers fetchCookies, and a
 * lowercase UUID in that result lets the flow move on with the cookies, key and authentication
 * type. The loginPending and succeeded flags stop onStart from undoing this work while the
 * external app is in front or requests are still running.
 */
package app.identification.flow;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelmelin.core.configuration.DocumentType;

import app.identification.ApiClient;
import app.identification.AppStatus;
import app.identification.AppStatusClient;
import app.identification.RequestResult;

import javax.net.ssl.SSLHandshakeException;

import nl.galtatia.onboarding.OnboardingApplication;
import nl.zalvotix.identificeren.R;
import nl.zalvotix.onlineauth.OnlineAuthProviderCompletionHandler;

import passport.OnlineAuthLauncher;

import org.json.JSONObject;

import binding.InvisibleTopBarBinding;

import preferences.AppPreferences;

import model.AuthenticationType;

import navigation.FlowNavigator;

import passport.AppLogger;

/**
 * Implements the completion handler so the external login reports back through onSuccess and
 * onFailure. Network replies arrive through onRequestComplete and onRequestError, which sort them
 * by request method.
 */
public class InvisibleTopBarFragment extends BaseIdentificationFragment implements OnlineAuthProviderCompletionHandler {
    private static final String TAG = InvisibleTopBarFragment.class.getCanonicalName();

    /**
     * Holds the key returned by onSuccess so retryAccessKey can send it to logonSession again;
     * startLogin and resetLoginState set it back to null.
     */
    private String accessKey;
    /**
     * Set by startLogin and cleared at the end of the next onStart, so returning from the external
     * app does not fetch the app status again.
     */
    private boolean loginPending = false;
    /**
     * Set in onSuccess so onStart returns early and leaves the running session requests alone; any
     * request error and the arrival of the cookies reply set it back to false.
     */
    private boolean succeeded = false;
    /**
     * Null outside the view's lifetime, which is why setButtonsEnabled checks it before use.
     */
    private InvisibleTopBarBinding binding;

    /**
     * Resets the app-level session, the cookies, the inherited document and authentication
     * defaults and the ApiClient cookie store, so a new attempt never reuses an earlier session.
     * Both onStart and showGenericError call it.
     */
    private void resetLoginState() {
        OnboardingApplication.getInstance().endSessionWithCookies();
        OnboardingApplication.getInstance().resetState();
        OnboardingApplication.getInstance().clearDocumentSettings();
        OnboardingApplication.getInstance().updateSessionTimes(false);
        accessKey = null;
        cookies = null;
        documentType = DocumentType.PASSPORT;
        authenticationType = AuthenticationType.NONE;
        ApiClient.clearCookies();
    }

    /**
     * Also reached from network callbacks, which can arrive after onDestroyView has cleared the
     * binding.
     */
    private void setButtonsEnabled(boolean isEnabled) {
        if (binding == null) {
            return;
        }
        if (binding.newToBankButton != null) {
            binding.newToBankButton.setEnabled(isEnabled);
        }
        if (binding.raboLoginButton != null) {
            binding.raboLoginButton.setEnabled(isEnabled);
        }
        if (binding.codeButton != null) {
            binding.codeButton.setEnabled(isEnabled);
        }
    }

    /**
     * Error routing for fetchCookies: 401 shows a dialog whose retry opens the companion app, 403
     * goes to showGenericError (which also resets state), and 503 shows the unavailable notice.
     * Any other code retries fetchCookies with the stored cookies.
     */
    private void handleCookiesError(RequestResult requestResult) {
        if (requestResult.getCode() == 401) {
            showErrorDialog(R.string.login_identification_not_required_title, R.string.login_identification_not_required_message, R.string.dialog_button_close_app, R.string.login_again, this::retryAppOpen);
        } else if (requestResult.getCode() == 403) {
            showGenericError();
        } else if (requestResult.getCode() == 503) {
            showServiceUnavailable();
        } else {
            showConnectionError(this::retryCookies);
        }
    }

    /**
     * Also called from onRequestComplete when a reply arrives but fails the level check, which is
     * why 200 is treated as an error here. A 403 offers a fresh login through the expired dialog,
     * and any unlisted code retries logonSession with the stored accessKey.
     */
    private void handleLogonSessionError(RequestResult requestResult) {
        if (requestResult.getCode() == 200) {
            showGenericError();
        } else if (requestResult.getCode() == 400) {
            showGenericError();
        } else if (requestResult.getCode() == 403) {
            showExpiredError();
        } else if (requestResult.getCode() == 500) {
            showGenericError();
        } else {
            showConnectionError(this::retryAccessKey);
        }
    }

    /**
     * Tries the store's market: URI first and falls back to the web store page when no activity
     * handles that scheme.
     */
    private void openMarketLink(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=nl.rabomobiel"));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=nl.rabomobiel")));
        }
    }

    /**
     * These finish helpers only adapt the dialog listener signatures. The null check covers a
     * dialog callback that fires after the fragment has been detached.
     */
    private void finishOnCancel(DialogInterface dialog) {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void finishOnClick(DialogInterface dialog, int i) {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void finishOnDismiss(DialogInterface dialog) {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Opens the link, then closes the activity only when finish is true, which showAppStatus
     * passes for a retired app.
     */
    private void openUrlAndMaybeFinish(String url, boolean finish, DialogInterface dialog, int i) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
        Activity activity = getActivity();
        if (activity != null && finish) {
            activity.finish();
        }
    }

    private void finishAfterClick(DialogInterface dialog, int i) {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Shows progress and disables the buttons so a second tap cannot start a parallel login. It
     * also drops any earlier key and sets loginPending before handing off. The result returns
     * through onSuccess or onFailure.
     */
    private void startLogin() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        setButtonsEnabled(false);
        accessKey = null;
        loginPending = true;
        storeValue("login_becoming_18_started");
        OnlineAuthLauncher.authenticate(getContext(), this);
    }

    private void showAppStatus(AppStatus appStatus) {
        final String message = appStatus.getMessage();
        final String link = appStatus.getUpgradeLink();
        final String timestamp = appStatus.getTimeStamp();
        final boolean shouldShowThreeTimes = appStatus.isShowThreeTimes();
        final boolean retired = appStatus.isRetired();

        if (TextUtils.isEmpty(message)) {
            return;
        }

        // Limited messages are counted per timestamp key in the app preferences. Counts 0, 1
        // and 2 show the message and store 1, 2 and 3. From 3 on it stays hidden. Without a
        // timestamp or a context it is shown and nothing is counted.
        if (shouldShowThreeTimes && !TextUtils.isEmpty(timestamp)) {
            if (getContext() != null) {
                SharedPreferences sharedPreferences = AppPreferences.getPreferences(getContext());
                int times = sharedPreferences.getInt(timestamp, 0);
                if (times >= 3) {
                    // Don't show the message
                    return;
                }
                // The count is stored before the dialog appears, so a message that was shown
                // counts even if it is dismissed at once. Because of apply(), the write happens in
                // the background.
                sharedPreferences.edit().putInt(timestamp, times + 1).apply();
            }
        }

        // There are four cases. With a link and a retired app, OK opens the link and finishes, and
        // both close and cancel finish. With a link and an active app, upgrade opens the link and
        // OK just dismisses. With no link and a retired app, OK or dismissing finishes. With no
        // link and an active app, there is only a plain OK. Cases without a second button pass 0
        // as its text with a null listener.
        final int positiveTextResource;
        final DialogInterface.OnClickListener positiveListener;
        final int negativeTextResource;
        final DialogInterface.OnClickListener negativeListener;
        final DialogInterface.OnCancelListener cancelListener;

        if (!TextUtils.isEmpty(link)) {
            positiveListener = (dialog, which) -> openUrlAndMaybeFinish(link, retired, dialog, which);
            if (retired) {
                // and there is a link
                positiveTextResource = R.string.dialog_button_ok;
                negativeTextResource = R.string.dialog_button_close_app;
                negativeListener = this::finishAfterClick;
                cancelListener = this::finishOnCancel;
            } else {
                // not retired
                negativeTextResource = R.string.dialog_button_ok;
                negativeListener = null;
                cancelListener = null;
                positiveTextResource = R.string.upgrade;
            }
        } else  {
            // no link in the data
            if (retired) {
                // and retired
                positiveTextResource = R.string.dialog_button_ok;
                positiveListener = this::finishOnClick;
                negativeTextResource = 0;
                negativeListener = null;
                cancelListener = this::finishOnDismiss;
            } else {
                // and not retired
                positiveTextResource = R.string.dialog_button_ok;
                positiveListener = null;
                negativeTextResource = 0;
                negativeListener = null;
                cancelListener = null;
            }
        }

        showAlertDialog(getString(R.string.app_status), message, positiveTextResource, positiveListener, negativeTextResource, negativeListener, true, cancelListener);
    }

    /**
     * Starts the companion app when its launch intent exists. Otherwise it goes to the store,
     * falling back to the web page. It does nothing while the fragment has no context.
     */
    private void openRaboApp() {
        Context context = getContext();
        if (context != null) {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage("nl.rabomobiel");
            if (intent != null) {
                startActivity(intent);
            } else {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=nl.rabomobiel")));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=nl.rabomobiel")));
                }
            }
        }
    }
    /**
     * Used by the code and new-customer paths. If the host is not a FlowNavigator, nothing
     * navigates and the progress bar stays visible.
     */
    private void navigateNext() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof FlowNavigator) {
            ((FlowNavigator) activity).nextTo(getNextDestination(), buildArguments());
        }
    }

    @Override
    public int getStepNumber() {
        return -1; // No number
    }

    /**
     * Only RABO_LOGIN goes to document selection; CODE, NEW_TO_BANK and NONE all go to web
     * identification.
     */
    @Override
    public Class<? extends Fragment> getNextDestination() {
        if (authenticationType == AuthenticationType.RABO_LOGIN) {
            return DocumentSelectionFragment.class;
        } else {
            return WebIdentificationFragment.class;
        }
    }

    @Override
    public Class<? extends Fragment> getBackDestination() {
        return SuccessFragment.class;
    }

    /**
     * The type is stored as an ordinal, so reordering AuthenticationType changes what the
     * receiving screen reads.
     */
    @Override
    public Bundle buildArguments() {
        Bundle arguments = getSafeArguments();
        arguments.putInt("argument_authentication_type", authenticationType.ordinal());
        return arguments;
    }

    /**
     * Unlike the other two buttons, this one does not check the network first. Connection problems
     * show up later through onFailure or the request errors.
     */
    void onRaboLoginClicked() {
        storeSessionValue("welcome_screen_button_click", "becoming_18");
        authenticationType = AuthenticationType.RABO_LOGIN;
        startLogin();
    }

    /**
     * When offline, only the no-connection notice appears and authenticationType stays unchanged.
     */
    void onCodeClicked() {
        storeSessionValue("welcome_screen_button_click", "code");
        if (isNetworkAvailable()) {
            authenticationType = AuthenticationType.CODE;
            navigateNext();
        } else {
            showNoConnection();
        }
    }

    void onNewToBankClicked() {
        storeSessionValue("welcome_screen_button_click", "new_to_bank");
        if (isNetworkAvailable()) {
            authenticationType = AuthenticationType.NEW_TO_BANK;
            navigateNext();
        } else {
            showNoConnection();
        }
    }

    /**
     * The override resets the login state before showing the dialog, so every generic error drops
     * the session and cookies, including the ones from onFailure codes 2 to 7. Retrying restarts
     * the whole app login.
     */
    @Override
    protected void showGenericError() {
        resetLoginState();
        showGenericErrorWithRetry(this::retryStartLogin);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs once per fragment instance, before onStart, which together with the request
        // callbacks uses client.
        createClient();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        binding = InvisibleTopBarBinding.inflate(layoutInflater, viewGroup, false);
        binding.raboLoginButton.setOnClickListener(this::onRaboLoginClick);
        // The login button becomes visible only here; otherwise it keeps the visibility set by the
        // layout.
        if (isDomStorageEnabled()) {
            binding.raboLoginButton.setVisibility(View.VISIBLE);
        }
        binding.codeButton.setOnClickListener(this::onCodeClick);
        binding.newToBankButton.setOnClickListener(this::onNewToBankClick);
        RelativeLayout root = binding.getRoot();
        setupButtonBar(root, 0);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references; later callbacks rely on the null checks in setButtonsEnabled.
        binding = null;
    }

    @Override
    public void onFailure(int errorCode) {
        final String errorString;
        switch (errorCode) {
            case 1:
                errorString = "CANCELLED";
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                setButtonsEnabled(true);
                break;
            case 0:
                errorString = "APP_NOT_INSTALLED";
                showDialog(R.string.login_rabo_app_not_installed_title, R.string.login_rabo_app_not_installed_message, R.string.install, this::openMarketLink, R.string.dialog_button_cancel, null, true, null);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                setButtonsEnabled(true);
                break;
            case 2:
                errorString = "INVALID_ARGUMENTS";
                showGenericError();
                break;
            case 3:
                errorString = "INVALID_APP_SIGNATURE";
                showGenericError();
                break;
            case 4:
                errorString = "SESSION_TOKEN_NO_QUERY_RESULT";
                showGenericError();
                break;
            case 5:
                errorString = "SESSION_TOKEN_RESULT_NOT_FOUND";
                showGenericError();
                break;
            case 6:
                errorString = "SESSION_TOKEN_NOT_FOUND";
                showGenericError();
                break;
            case 7:
                errorString = "SESSION_TOKEN_RESULT_INVALID_JSON";
                showGenericError();
                break;
            default:
                errorString = "" + errorCode;
                showGenericError();
                break;
        }
        AppLogger.logVerbose(TAG, "OnlineAuthProvider errorCode: " + errorString);
        // Cancellation is recorded as its own flag with no value; every other failure stores its
        // name as the value.
        if ("CANCELLED".equals(errorString)) {
            storeValue("login_becoming_18_canceled");
        } else {
            storeSessionValue("login_becoming_18_failed", errorString);
        }
    }

    @Override
    public void onResume() {
        storeAndNavigateWithFlag("welcome", true);
        super.onResume();
    }

    @Override
    public void onStart() {
        // Also runs when the user returns from the external app. After onSuccess it stops early so
        // the reset cannot wipe a session that is still being set up.
        super.onStart();
        if (succeeded) {
            return;
        }
        resetLoginState();
        // Clears fragment arguments left from an earlier pass so old cookies or keys are not
        // carried into the next navigation.
        setArguments(null);
        // Skips the status fetch while a dialog is open, a login was just started or a certificate
        // error occurred. For example, coming back from the external login with loginPending true
        // skips the fetch, and the next line clears the flag so a later start fetches again.
        if ((dialog == null || !dialog.isShowing()) && !loginPending && !certificateError) {
            setButtonsEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            client.fetchAppStatus();
        }
        loginPending = false;
    }

    @Override
    public void onSuccess(String value) {
        storeSessionValue("login_becoming_18_succeeded", "app");
        accessKey = value;
        succeeded = true;
        // The reply comes back under the logon session method and is handled in onRequestComplete
        // or onRequestError.
        client.logonSession(value);
    }

    @Override
    public void onRequestError(RequestResult requestResult) {
        super.onRequestError(requestResult);
        succeeded = false;
        // A handshake failure is checked before the method, so it wins for every request. A failed
        // status fetch only restores the buttons, and methods that match nothing get only the base
        // handling.
        if (requestResult.getError() instanceof SSLHandshakeException) {
            showPinningError();
        } else if (AppStatusClient.STATUS_PATH.equals(requestResult.getMethod())) {
            setButtonsEnabled(true);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        } else if ("qsljson/logonsessiontoken".equals(requestResult.getMethod())) {
            handleLogonSessionError(requestResult);
        } else if (getCookiesUrl().equals(requestResult.getMethod())) {
            handleCookiesError(requestResult);
        }
    }

    @Override
    public void onRequestComplete(RequestResult requestResult) {
        super.onRequestComplete(requestResult);
        // Ignores replies that arrive after the fragment has been removed, so no dialog or
        // navigation runs without a host.
        if (!isAdded()) {
            return;
        }
        if (AppStatusClient.STATUS_PATH.equals(requestResult.getMethod())) {
            setButtonsEnabled(true);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            Object result = requestResult.getData();
            if (result instanceof AppStatus) {
                AppStatus appStatus = (AppStatus) result;
                showAppStatus(appStatus);
            }
        } else if ("qsljson/logonsessiontoken".equals(requestResult.getMethod())) {
            Object result = requestResult.getData();
            if (result instanceof JSONObject) {
                JSONObject json = (JSONObject) result;
                // optInt gives 0 when the field is missing, so a missing level counts as too low.
                // For example, level 1 leads to handleLogonSessionError.
                if (json.optInt("authenticationLevel") >= 2) {
                    cookies = requestResult.getCookies();
                    // The session was successful, fetch cookies
                    client.fetchCookies(cookies);
                } else {
                    handleLogonSessionError(requestResult);
                }
            } else {
                handleLogonSessionError(requestResult);
            }
        } else if (getCookiesUrl().equals(requestResult.getMethod())) {
            // The local copy holds the cookies from the logon reply. Clearing succeeded lets a
            // later onStart reset everything again.
            String cookies = this.cookies;
            succeeded = false;
            Object result = requestResult.getData();
            if (result instanceof String) {
                String value = (String) result;
                // Access key must be a lowercase UUID
                if (value.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}")) {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof FlowNavigator) {
                        Bundle arguments = getSafeArguments();
                        arguments.putString("argument_cookies", cookies);
                        arguments.putString("argument_access_key", value);
                        arguments.putInt("argument_authentication_type", authenticationType.ordinal());
                        // The session times are marked as active only when the key is valid. If
                        // the host is not a FlowNavigator, the method returns without navigating
                        // and without an error.
                        OnboardingApplication.getInstance().updateSessionTimes(true);
                        ((FlowNavigator) activity).nextTo(getNextDestination(), arguments);
                    }
                    return;
                }
            }
            // Any result that is not a string, or does not match the pattern, ends here.
            showExpiredError();
        }
    }

    // Retry functions
    private void retryAppOpen(DialogInterface dialog, int which) {
        // The 401 dialog uses this; instead of repeating a request, it sends the user to the
        // companion app.
        openRaboApp();
    }

    private void retryCookies(DialogInterface dialog, int which) {
        // Sends the cookies stored from the logon reply again; they are not refreshed.
        client.fetchCookies(cookies);
    }

    private void retryAccessKey(DialogInterface dialog, int which) {
        // Sends the key kept from onSuccess again, without a new external login.
        client.logonSession(accessKey);
    }

    // Listener functions
    private void onRaboLoginClick(View view) {
        onRaboLoginClicked();
    }

    private void onCodeClick(View view) {
        onCodeClicked();
    }

    private void onNewToBankClick(View view) {
        onNewToBankClicked();
    }

    // Errors
    private void retryLoginFromExpired(DialogInterface dialog, int which) {
        // Both login retries restart the full external login rather than repeating a single
        // request.
        startLogin();
    }

    private void retryStartLogin(DialogInterface dialog, int which) {
        startLogin();
    }

    private void showExpiredError() {
        showErrorDialog(R.string.login_expired_error_title, R.string.login_expired_error_message, R.string.dialog_button_close_app, R.string.login, this::retryLoginFromExpired);
    }

    private void showNoConnection() {
        // Only informs the user; there is no retry, so the user must tap a button again.
        showDialogWithCallbacks(R.string.connection_error_title, R.string.connection_no_connection_message, R.string.dialog_button_ok, null, 0, null);
    }
}
