package com.pelmelin.core.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelmelin.core.ReadIDData;
import com.pelmelin.core.ServiceLocator;
import com.pelmelin.core.activities.BaseActivity;
import com.pelmelin.core.configuration.UIResources;
import com.pelmelin.core.events.ScreenPresented;
import com.pelmelin.core.flows.base.Flow;
import com.pelmelin.core.results.Failure;
import com.pelmelin.core.results.FailureReason;
import com.pelmelin.core.results.Screen;
import com.pelmelin.core.utils.LogUtils;
import com.pelmelin.core.utils.NavigationRequest;
import com.pelmelin.core.utils.ReadIDDialogManager;
import com.pelmelin.core.utils.ReadIDViewDecorator;
import com.pelmelin.core.utils.SessionError;
import com.pelmelin.core.viewmodels.NavigatableViewModel;

import app.resources.ids.ButtonIds;
import kotlin.Unit;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.zalvotix.identificeren.R;

/**
 * Base of a full SDK screen. It styles the screen's header, title, buttons and progress bar from
 * the flow, routes the buttons and the back key to the subclass, carries out the navigation
 * requests of a NavigatableViewModel through the hosting BaseActivity, shows dialogs, records the
 * failure of a cancelled screen and requests or commits the ReadIDSession.
 */
@Keep
public abstract class ScreenFragment extends BaseFragment {
    private static final String TAG = "ScreenFragment";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ReadIDDialogManager dialogManager = new ReadIDDialogManager();

    private TextView titleView;
    private Button primaryButton;
    private ProgressBar progressBar;

    /** Elapsed-realtime when the screen was last started, for Failure.timeOnScreen. */
    private long startTime = SystemClock.elapsedRealtime();
    private int nfcAttempts;
    private boolean paused;
    private boolean sessionRequested;

    protected abstract Screen getScreen();

    protected abstract void backButtonPressed();

    protected void primaryButtonPressed() {
    }

    protected void secondaryButtonPressed() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Active only while this fragment is started, so the screen on top handles the back key.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                backButtonPressed();
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        trackScreenPresentedEvent();
        trackFragmentStartedEvent();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from the background starts the screen again.
        if (paused) {
            paused = false;
            trackScreenPresentedEvent();
            trackFragmentStartedEvent();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentActivity activity = getActivity();
        // Leaving the screen by navigation or finishing, or rotating, is not a pause.
        if (!isRemoving() && activity != null && !activity.isFinishing() && !activity.isChangingConfigurations()) {
            paused = true;
            trackFragmentPausedEvent();
        }
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacksAndMessages(null);
        hideDialog();
        titleView = null;
        primaryButton = null;
        progressBar = null;
        super.onDestroyView();
    }

    /**
     * Styles the screen views found under {@code view}. A string id of 0 hides that button.
     */
    protected void initViews(@NonNull View view, @StringRes int primaryButtonText, @StringRes int secondaryButtonText) {
        Flow flow = getFlow();
        UIResources uiResources = flow != null ? flow.getUIResources() : null;
        if (uiResources != null) {
            ReadIDViewDecorator.INSTANCE.styleRootView(view, uiResources, getScreen(), v -> backButtonPressed());
        }

        TextView title = view.findViewById(R.id.readid_title);
        if (title != null) {
            titleView = title;
            if (uiResources != null) {
                ReadIDViewDecorator.INSTANCE.styleTitleView(title, uiResources);
            }
        }

        Button primary = view.findViewById(ButtonIds.primaryButton);
        if (primary != null) {
            primaryButton = primary;
            setUpButton(primary, primaryButtonText, v -> {
                trackFragmentButtonSucceededEvent();
                primaryButtonPressed();
            });
            if (uiResources != null) {
                ReadIDViewDecorator.INSTANCE.stylePrimaryButton(primary, uiResources);
            }
        }

        Button secondary = view.findViewById(R.id.readid_secondary_button);
        if (secondary != null) {
            setUpButton(secondary, secondaryButtonText, v -> secondaryButtonPressed());
            if (uiResources != null) {
                ReadIDViewDecorator.INSTANCE.styleSecondaryButton(secondary, uiResources);
            }
        }

        ProgressBar progress = view.findViewById(R.id.readid_progress);
        if (progress != null) {
            progressBar = progress;
            if (uiResources != null) {
                ReadIDViewDecorator.INSTANCE.styleProgressBar(progress, uiResources);
            }
        }
    }

    private void setUpButton(Button button, @StringRes int text, View.OnClickListener listener) {
        if (text == 0) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(listener);
    }

    protected void setTitle(@StringRes int title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    protected void setPrimaryButtonEnabled(boolean enabled) {
        if (primaryButton != null) {
            primaryButton.setEnabled(enabled);
        }
    }

    protected void showProgress(boolean show) {
        ProgressBar progress = progressBar;
        if (progress != null) {
            runOnUiThread(() -> progress.setVisibility(show ? View.VISIBLE : View.GONE));
        }
    }

    protected void runOnUiThread(Runnable action) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(action);
        }
    }

    protected Handler getHandler() {
        return handler;
    }

    @Nullable
    protected Flow getFlow() {
        return ReadIDData.getFlow();
    }

    protected int getNfcAttempts() {
        return nfcAttempts;
    }

    protected void setNfcAttempts(int nfcAttempts) {
        this.nfcAttempts = nfcAttempts;
    }

    // Navigation

    protected void nextTo(Class<? extends Fragment> fragmentClass) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).nextTo(fragmentClass, null);
        }
    }

    protected void backTo(Class<? extends Fragment> fragmentClass) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).backTo(fragmentClass);
        }
    }

    /**
     * Carries out each request once; the request is then marked handled so a recreated view does
     * not repeat it.
     */
    protected void observeNavigation(NavigatableViewModel viewModel) {
        viewModel.getNavigation().observe(getViewLifecycleOwner(), request -> {
            if (request == null) {
                return;
            }
            viewModel.markNavigationRequestHandled();
            if (request instanceof NavigationRequest.ToFragment) {
                NavigationRequest.ToFragment toFragment = (NavigationRequest.ToFragment) request;
                if (toFragment.getBack()) {
                    backTo(toFragment.getFragmentClass());
                } else {
                    nextTo(toFragment.getFragmentClass());
                }
            } else if (request instanceof NavigationRequest.CancelWithFailure) {
                NavigationRequest.CancelWithFailure cancel = (NavigationRequest.CancelWithFailure) request;
                trackFragmentCancelledEvent();
                if (cancel.getClearData()) {
                    ReadIDData.resetData(false, true);
                }
                cancelWithFailure(cancel.getReason());
            } else if (request instanceof NavigationRequest.ErrorOnSession) {
                showSessionError((NavigationRequest.ErrorOnSession) request);
            }
        });
    }

    private void showSessionError(NavigationRequest.ErrorOnSession error) {
        LogUtils.e(TAG, "Session error " + error.getSessionError(), error.getException());
        int message = error.getSessionError() == SessionError.COMMIT
                ? R.string.readid_dialog_session_commit_error_message
                : error.getSessionError() == SessionError.RETRIEVE
                ? R.string.readid_dialog_session_retrieve_error_message
                : R.string.readid_dialog_session_download_error_message;
        showDialog(R.string.readid_dialog_session_error_title, message,
                R.string.readid_dialog_session_error_retry,
                (dialog, which) -> {
                    if (error.getRetryCallback() != null) {
                        error.getRetryCallback().invoke();
                    }
                },
                R.string.readid_dialog_session_error_cancel,
                (dialog, which) -> {
                    trackFragmentCancelledEvent();
                    cancelWithFailure(FailureReason.USER_CANCELLED);
                });
    }

    // Failure

    protected Failure getFailure(FailureReason reason, boolean didUserSkip) {
        return new Failure(reason, getScreen(), didUserSkip, SystemClock.elapsedRealtime() - startTime, nfcAttempts);
    }

    /**
     * Stores the failure for ReadIDUI.getFailure and ends the activity with RESULT_CANCELED.
     */
    protected void cancelWithFailure(FailureReason reason) {
        LogUtils.i(TAG, "Cancel with failure " + reason);
        ReadIDData.setFailure(getFailure(reason, false));
        backTo(Cancel.class);
    }

    protected void cancelWithSessionExpired() {
        cancelWithFailure(FailureReason.SESSION_EXPIRED);
    }

    // Dialogs

    protected void showDialog(@StringRes int title, @StringRes int message, @StringRes int positiveButton,
                              DialogInterface.OnClickListener positiveListener, @StringRes int negativeButton) {
        showDialog(title, message, positiveButton, positiveListener, negativeButton, null);
    }

    protected void showDialog(@StringRes int title, @StringRes int message, @StringRes int positiveButton,
                              DialogInterface.OnClickListener positiveListener, @StringRes int negativeButton,
                              DialogInterface.OnClickListener negativeListener) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        showDialog(context.getString(title), context.getString(message), positiveButton, positiveListener,
                negativeButton, negativeListener);
    }

    protected void showDialog(String title, String message, @StringRes int positiveButton,
                              DialogInterface.OnClickListener positiveListener, @StringRes int negativeButton,
                              DialogInterface.OnClickListener negativeListener) {
        showDialog(title, message, positiveButton, positiveListener, negativeButton, negativeListener, 0, null);
    }

    protected void showDialog(String title, String message, @StringRes int positiveButton,
                              DialogInterface.OnClickListener positiveListener, @StringRes int negativeButton,
                              DialogInterface.OnClickListener negativeListener, @StringRes int neutralButton,
                              @Nullable DialogInterface.OnClickListener neutralListener) {
        dialogManager.showDialog(getActivity(), title, message, positiveButton, positiveListener,
                neutralButton, neutralListener, negativeButton, negativeListener, false, null);
    }

    protected void hideDialog() {
        dialogManager.hideDialog(getActivity());
    }

    protected boolean isDialogShowing() {
        return dialogManager.isDialogShowing();
    }

    // Accessibility

    protected boolean isAccessibilityServiceEnabled() {
        AccessibilityManager manager = getAccessibilityManager();
        return manager != null && manager.isEnabled();
    }

    /**
     * Stops what a screen reader is saying, so a changed screen is announced at once.
     */
    protected void interruptAccessibilityServices() {
        AccessibilityManager manager = getAccessibilityManager();
        if (manager != null && manager.isEnabled()) {
            manager.interrupt();
        }
    }

    @Nullable
    private AccessibilityManager getAccessibilityManager() {
        Context context = getContext();
        return context != null ? (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE) : null;
    }

    // Session

    /**
     * Client-server flows (access key or OAuth token) get their session from the server. Returns
     * true when a request was started: onReadIDSessionRetrieved or onRequestError follows. It is
     * asked once per screen; without a session afterwards the caller ends the flow.
     */
    protected boolean requestReadIDSession() {
        Flow flow = getFlow();
        if (ReadIDData.getReadIDSession() != null || flow == null || !isClientServer(flow) || sessionRequested) {
            return false;
        }
        sessionRequested = true;
        SessionRequests.retrieveSession(this, ServiceLocator.INSTANCE.getSessionRepository(),
                session -> {
                    onReadIDSessionRetrieved(session);
                    return Unit.INSTANCE;
                },
                error -> {
                    onRequestError(error);
                    return Unit.INSTANCE;
                });
        return true;
    }

    /**
     * Client-server flows send the session to the server for verification unless the flow
     * prevents it. Returns true when a commit was started: onReadIDSessionCommitted or
     * onRequestError follows.
     */
    protected boolean commitReadIDSessionIfNeeded() {
        Flow flow = getFlow();
        ReadIDSession session = ReadIDData.getReadIDSession();
        if (flow == null || session == null || !isClientServer(flow) || flow.preventSessionCommit()) {
            return false;
        }
        SessionRequests.commitSession(this, ServiceLocator.INSTANCE.getSessionRepository(), session, flow,
                committed -> {
                    onReadIDSessionCommitted(committed);
                    return Unit.INSTANCE;
                },
                error -> {
                    onRequestError(error);
                    return Unit.INSTANCE;
                });
        return true;
    }

    private static boolean isClientServer(Flow flow) {
        return flow.getAccessKey() != null || flow.getOAuthToken() != null;
    }

    protected void restartReadIDAnalytics(ReadIDSession readIDSession) {
        ServiceLocator.INSTANCE.getLoggingRepository().restartAnalytics(readIDSession);
    }

    protected void onReadIDSessionRetrieved(@Nullable ReadIDSession readIDSession) {
        if (readIDSession != null) {
            ReadIDData.setReadIDSession(readIDSession);
        }
    }

    protected void onReadIDSessionCommitted(@Nullable ReadIDSession readIDSession) {
        if (readIDSession != null) {
            ReadIDData.setReadIDSession(readIDSession);
        }
    }

    protected void onRequestError(@Nullable Throwable error) {
        LogUtils.e(TAG, "Session request failed", error);
        showProgress(false);
    }

    // Tracking

    protected void trackScreenPresentedEvent() {
        trackEvent(new ScreenPresented(getScreenName()));
    }

    protected void trackFragmentStartedEvent() {
        startTime = SystemClock.elapsedRealtime();
        LogUtils.i(TAG, getScreenName() + " started");
    }

    public void trackFragmentSucceededEvent() {
        LogUtils.i(TAG, getScreenName() + " succeeded");
    }

    protected void trackFragmentButtonSucceededEvent() {
        LogUtils.i(TAG, getScreenName() + " succeeded by button");
    }

    protected void trackFragmentAutoSucceededEvent() {
        LogUtils.i(TAG, getScreenName() + " succeeded automatically");
    }

    protected void trackFragmentCancelledEvent() {
        LogUtils.i(TAG, getScreenName() + " cancelled");
    }

    protected void trackFragmentPausedEvent() {
        LogUtils.i(TAG, getScreenName() + " paused");
    }
}
