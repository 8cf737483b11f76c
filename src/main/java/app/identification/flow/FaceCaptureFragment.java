/*
 * Runs the face capture step through the shared JalleLorComponent and turns its callbacks into
 * progress updates, dialogs and navigation. On first creation it registers a session listener that
 * records each stage, then starts a session; after recreation it only reattaches as host. The
 * fragment is the component's host only between onResume and onPause. A valid document leads to
 * IdentificationSuccessFragment and the shared component is destroyed. An invalid one leads to
 * FaceResultFragment with the remaining attempts, and the risk profile from showVerifyToken
 * travels in the arguments of both.
 */
package app.identification.flow;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jallelor.sdk.JalleLor;
import com.jallelor.sdk.core.exception.JalleLorException;
import com.jallelor.sdk.core.exception.NetworkException;

import java.net.HttpURLConnection;

import jallelor.JalleLorComponent;

import ui.binding.FragmentFaceBinding;

import navigation.Navigator;

import nl.galtatia.iddoc.connector.data.orchestration.JalleLorStatusResponse;

import nl.zalvotix.identificeren.R;

public class FaceCaptureFragment extends BaseIdentificationFragment implements JalleLorComponent.ComponentHost {

    private static final String TAG = FaceCaptureFragment.class.getCanonicalName();

    /**
     * Shared instance from JalleLorComponent.getInstance(). This fragment only acts as its host
     * between onResume and onPause.
     */
    private JalleLorComponent verifier;
    private FragmentFaceBinding binding;
    /**
     * Stays null until showVerifyToken gets a non-null token; buildArguments copies it into the
     * arguments for the next screen.
     */
    protected String riskProfile;

    @Override
    public Bundle buildArguments() {
        // Adds to the flow's arguments. The authentication type goes in as an ordinal, so the
        // reader must map it back with the same enum order.
        final Bundle arguments = getSafeArguments();
        arguments.putString("argument_risk_profile", riskProfile);
        arguments.putInt("argument_authentication_type", authenticationType.ordinal());
        return arguments;
    }

    @Override
    public void showLoading(final boolean loading) {
        if (progressBar != null) {
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showVerifyToken(@Nullable final String token) {
        // A null token is ignored, so an earlier risk profile is kept.
        if (token != null) {
            riskProfile = token;
        }
    }

    @Override
    public void showValidationResult(@NonNull final JalleLorStatusResponse resultData) {
        final FragmentActivity activity = getActivity();
        // Without a Navigator activity the result is dropped and nothing moves on.
        if (activity instanceof Navigator) {
            final Bundle arguments = buildArguments();
            if (resultData.getDocumentValid()) {
                // we landed the plane safely!!
                ((Navigator) activity).nextTo(IdentificationSuccessFragment.class, arguments);
                // The shared instance is released only on success. On failure it is kept, so
                // FaceResultFragment can still read its failure result.
                JalleLorComponent.destroy();
            } else {
                // FaceResultFragment uses this count to choose between trying again (more than 0)
                // and starting over (0).
                arguments.putInt("argument_attempts_left", resultData.getAttemptsLeft());
                ((Navigator) activity).nextTo(FaceResultFragment.class, arguments);
            }
        }
    }

    @Override
    public Class<? extends Fragment> getNextDestination() {
        return IdentificationSuccessFragment.class;
    }

    @Override
    public int getStepNumber() {
        return 5;
    }

    @Override
    public void showError(Exception e) {
        // The try-again button starts a new session from this screen instead of leaving it.
        showErrorDialog(R.string.face_technical_error_title, R.string.face_technical_error_message, R.string.dialog_button_close_app, R.string.dialog_button_try_again, (dialog, which) -> restartAfterError(dialog, which));
    }

    @Override
    public void showRetry() {
        showRetryDialog();
    }

    @Override
    public void showHttpError(final int code, final Runnable onRetry) {
        // HTTP 503 gets the service-unavailable screen without the retry action. Any other code
        // shows a connection error whose button runs onRetry.
        if (code == HttpURLConnection.HTTP_UNAVAILABLE) {
            showServiceUnavailable();
        } else {
            showConnectionError((dialog, which) -> runAndClose(onRetry, dialog, which));
        }
    }

    @Override
    public void showJalleLorError(JalleLorException e) {
        // Network failures return to the intro. Other jalleLor errors relaunch the capture from this
        // screen.
        if (e instanceof NetworkException) {
            showConnectionError((dialog, which) -> onGoToIntroClicked(dialog, which));
        } else {
            showErrorDialog(R.string.face_technical_error_title, R.string.face_technical_error_message, R.string.dialog_button_close_app, R.string.dialog_button_try_again, (dialog, which) -> restartCapture(dialog, which));
        }
    }

    @Override
    public void showProgress(double percent, String message) {
        // Once the view is gone isVisible is false, which also keeps this from touching a binding
        // cleared in onDestroyView.
        if (!isVisible()) {
            return;
        }
        if (binding.progressView != null) {
            // Exactly 100 hides the progress view. Every other value shows it and updates the bar
            // and text.
            if (percent == 100) {
                binding.progressView.setVisibility(View.INVISIBLE);
            } else {
                binding.progressView.setVisibility(View.VISIBLE);
                if (binding.progressBar != null) {
                    // Multiplied by 100 and truncated, so 0.425 becomes 42.
                    final int progress = (int) (percent * 100);
                    // The animated setProgress overload exists only from API 24 (N); older devices
                    // set the value directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        binding.progressBar.setProgress(progress, true);
                    } else {
                        binding.progressBar.setProgress(progress);
                    }
                }
                if (binding.progressText != null) {
                    binding.progressText.setText(message);
                }
            }
        }
    }

    @Override
    public void showSessionMissing() {
        // A missing session goes back to document selection rather than to the intro; see
        // goToRetry.
        showSessionExpiredDialog((dialog, which) -> goToRetry(dialog, which));
    }

    @Override
    public void finishSession() {
        // Posted to the handler, so goToIntro runs after the current callback returns instead of
        // inside it.
        handler.post(() -> goToIntro());
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable final Bundle savedInstanceState) {
        binding = FragmentFaceBinding.inflate(inflater, container, false);
        var view = binding.getRoot();

        setupButtonBar(view, 0);

        // If the base class has no top bar yet, it is looked up in the activity, then hidden for
        // the capture screen.
        if (topBar == null) {
            var activity = getActivity();
            if (activity != null) {
                topBar = activity.findViewById(R.id.topBar);
            }
        }
        if (topBar != null) {
            topBar.setVisibility(View.GONE);
        }

        verifier = JalleLorComponent.getInstance();
        // Replaced on every view creation and cleared in onDestroyView, so callbacks only reach a
        // fragment whose view exists.
        verifier.setListener(new JalleLorComponent.SessionListener() {
            @Override
            public void onSessionStart() {
                saveAndNavigate("face_processing", false, true);
            }

            @Override
            public void onSessionProcessing() {
                storeValue("face_started");
                storeAndNavigate("face");
            }

            @Override
            public void onSessionFailure(@NonNull final JalleLor.FailureResult result) {
                storeSessionValue("face_failed", result.reason);
            }

            @Override
            public void onSessionError(final JalleLorException exception) {
                // exception can be null
                storeSessionValue("face_failed", exception != null ? exception.getMessage() : "unknown");
            }

            @Override
            public void onSessionCancelled() {
                storeValue("face_canceled");
            }

            @Override
            public void onSessionSuccess() {
                storeValue("face_succeeded");
            }
        });
        // A fresh fragment starts a new session. After recreation the session is still held by the
        // shared instance, so the fragment only becomes its host again.
        if (savedInstanceState == null) {
            verifier.startSession(getString(R.string.jallelor_ui_title), this);
        } else {
            verifier.attachHost(this);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
        // Dropping the listener stops session events from calling storeValue on a fragment without
        // a view.
        verifier.setListener(null);
    }

    @Override
    public void onPause() {
        // Detaches before super.onPause, so no host callbacks arrive while the fragment is paused.
        verifier.attachHost(null);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Reattaches before super.onResume, so callbacks held back while paused can reach this
        // fragment again.
        verifier.attachHost(this);
        super.onResume();
    }

    @Override
    public Class<? extends Fragment> getBackDestination() {
        // Back leads to the intro only while the session reports it can be cancelled; otherwise
        // null is returned.
        return verifier.canCancel() ? FaceIntroFragment.class : null;
    }

    private void goToIntro() {
        final FragmentActivity activity = getActivity();
        if (activity instanceof Navigator) {
            ((Navigator) activity).backTo(FaceIntroFragment.class);
        }
    }

    /**
     * Runs the retry action that showHttpError received with the error code.
     */
    private static void runAndClose(final Runnable onRetry, DialogInterface dialog, int which) {
        onRetry.run();
    }

    private void onGoToIntroClicked(DialogInterface dialog, int which) {
        final FragmentActivity activity = getActivity();
        if (activity instanceof Navigator) {
            ((Navigator) activity).backTo(FaceIntroFragment.class);
        }
    }

    private void showRetryDialog() {
        showConnectionError((dialog, which) -> restartCapture(dialog, which));
    }

    /**
     * Starts a new session with the same title and this fragment as host; the listener set in
     * onCreateView stays in place.
     */
    private void restartCapture(DialogInterface dialog, int which) {
        verifier.startSession(getString(R.string.jallelor_ui_title), this);
    }

    private void restartAfterError(DialogInterface dialog, int which) {
        verifier.startSession(getString(R.string.jallelor_ui_title), this);
    }

    /**
     * A missing session returns to DocumentSelectionFragment (to start over), not to the intro.
     */
    private void goToRetry(DialogInterface dialog, int which) {
        final FragmentActivity activity = getActivity();
        if (activity instanceof Navigator) {
            ((Navigator) activity).backTo(DocumentSelectionFragment.class);
        }
    }
}
