/*
 * Waits for a server-side document check after capture, showing changing progress texts while
 * polling. restartPolling posts two runnables on handler, one stepping through progressMessages
 * and one watchdog counting ticks, and sends the first verification request; each inconclusive
 * result schedules another request 2000 ms later. A passing result stops polling and moves on to
 * FaceIntroFragment, while a consider result or a watchdog timeout offers capturing the same or
 * another document. Errors show a pinning or connection dialog whose retry restarts everything.
 * pollCount is shared by the watchdog, stopPolling and the re-poll gate, so setting it to 60 ends
 * both request and watchdog loops.
 */
package app.identification.flow;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import javax.net.ssl.SSLHandshakeException;

import navigation.FlowNavigator;

import nl.galtatia.iddoc.connector.data.OnfidoCheck;
import nl.galtatia.iddoc.connector.data.OnfidoReport;
import nl.galtatia.onboarding.OnboardingApplication;
import nl.zalvotix.identificeren.R;

import passport.AppLogger;

import app.clientsession.ClientServerSession;

import app.session.OnfidoCallback;

import ui.binding.FragmentOpticalValidationBinding;

public class OpticalValidationFragment extends BaseIdentificationFragment {
    private static final String TAG5 = OpticalValidationFragment.class.getCanonicalName();

    private FragmentOpticalValidationBinding binding;

    private Runnable progressRunnable;
    /**
     * Watchdog posted once a second; pollCount counts its ticks and also gates pollAgain.
     */
    private Runnable pollRunnable;
    private int pollCount;

    // Each post of progressRunnable advances one message; restartPolling resets it.
    private int progressIndex;

    /**
     * Shown in order while polling; after the third the progress runnable stops reposting.
     */
    private final int[] progressMessages = new int[] {
            R.string.progress_photo_validate,
            R.string.progress_photo_copy,
            R.string.progress_photo_check_data
    };

    @Override
    public int getStepNumber() {
        return 4;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        progressRunnable = new Runnable() {
            @Override
            public void run() {
                // The runnable can still be queued after onDestroyView, so it does nothing without
                // a view.
                if (binding == null || binding.fakeProgress == null) {
                    return;
                }

                // After restartPolling the index is 0, so the first text shows at once, the second
                // 4000 ms later, the third after 8000 ms; at index 3 nothing is reposted.
                if (progressIndex < progressMessages.length) {
                    binding.fakeProgress.setText(progressMessages[progressIndex]);
                    progressIndex++;
                    handler.postDelayed(progressRunnable, progressIndex == 0 ? 0 : 4000);
                }
            }
        };

        pollRunnable = this::onPollTick;
    }

    private void onPollTick() {
        // Post-increment: ticks seeing 0 to 59 repost after 1000 ms, and the tick seeing 60, about
        // 60 s after the immediate first one, records the timeout and offers retry.
        if (pollCount++ >= 60) {
            storeSessionValue("optical_validation_failed", "polling_timed_out");
            showRetryDialog();
        } else {
            handler.postDelayed(pollRunnable, 1000);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentOpticalValidationBinding.inflate(inflater, container, false);
        RelativeLayout layout = binding.getRoot();

        // Any document type not listed gets the default title.
        switch (documentType) {
            case IDENTITY_CARD_TD1:
                binding.title.setText(R.string.title_step_optical_confirmation_capture_id_card);
                break;
            case DRIVING_LICENCE:
                binding.title.setText(R.string.title_step_optical_confirmation_capture_drivers_license);
                break;
            default:
                binding.title.setText(R.string.title_step_optical_animation_passport);
                break;
        }

        setupButtonBar(layout, 0);

        storeValue("optical_validation_started");

        restartPolling();

        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes both runnables and sets pollCount to 60, so a re-poll still pending does not
        // send another request.
        stopPolling();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }


    @Override
    public void onResume() {
        storeAndNavigate("optical_processing");
        super.onResume();
    }

    /**
     * Dialog listener for the session dialog; goes back to InvisibleTopBarFragment only when the
     * activity is a FlowNavigator, otherwise does nothing.
     */
    private void returnToStart(DialogInterface dialog, int which) {
        FragmentActivity activity = getActivity();
        if (activity instanceof FlowNavigator) {
            ((FlowNavigator) activity).backTo(InvisibleTopBarFragment.class);
        }
    }

    /**
     * Retry dialog choices: back to capture of the same document or to document selection; both
     * need a FlowNavigator activity.
     */
    private void returnToSameDocument() {
        FragmentActivity activity = getActivity();
        if (activity instanceof FlowNavigator) {
            ((FlowNavigator) activity).backTo(DocumentCaptureFragment.class);
        }
    }

    private void returnToOtherDocument() {
        FragmentActivity activity = getActivity();

        if (activity instanceof FlowNavigator) {
            ((FlowNavigator) activity).backTo(DocumentSelectionFragment.class);
        }
    }

    private void showFailureDialog() {
        showSessionExpiredDialog(this::returnToStart);
    }

    private void showRetryDialog() {
        // Stops the progress texts so they do not change behind the dialog; the watchdog is not
        // touched here.
        handler.removeCallbacks(progressRunnable);

        showDialogWithCallbacks(
                R.string.optical_try_again_error_title,
                R.string.optical_try_again_error_message,
                R.string.dialog_button_same,
                this::returnToSameDocument,
                R.string.dialog_button_other,
                this::returnToOtherDocument
        );
    }

    @Override
    public Bundle buildArguments() {
         return getSafeArguments();
    }

    @Override
    public Class<? extends Fragment> getNextDestination() {
        return FaceIntroFragment.class;
    }

    @Override
    public Class<? extends Fragment> getBackDestination() {
        return null;
    }

    private void restartPolling() {
        // Pending posts are removed before resetting, so a retry never runs two copies of either
        // loop.
        if (progressRunnable != null) {
            handler.removeCallbacks(progressRunnable);
            progressIndex = 0;
            handler.post(progressRunnable);
        }

        if (pollRunnable != null) {
            handler.removeCallbacks(pollRunnable);
            pollCount = 0;
            handler.post(pollRunnable);
        }

        // The first request goes out at once, independent of the watchdog tick.
        verifyOnfidoCheck();
    }

    private void stopPolling() {
        if (progressRunnable != null) {
            handler.removeCallbacks(progressRunnable);
        }

        if (pollRunnable != null) {
            handler.removeCallbacks(pollRunnable);
            pollCount = 60;
        }
    }

    private void verifyOnfidoCheck() {
        ClientServerSession session = OnboardingApplication.getInstance().getSession();
        // Without a session nothing is polled and the dialog's only action returns to the start.
        if (session == null) {
            showFailureDialog();
            return;
        }

        AppLogger.logVerbose(TAG5, "Polling for verifyOnfido");

        // Check if document was accepted.
        session.requestSessionCallback(new OnfidoCallback() {
            @Override
            public void onResult(
                    OnfidoCheck onfidoCheck,
                    OnfidoReport onfidoReport
            ) {
                final String checkStatus = onfidoCheck.getStatus();
                final String checkResult = onfidoCheck.getResult();

                final String reportStatus = onfidoReport.getStatus();
                final String reportResult = onfidoReport.getResult();

                AppLogger.logVerbose(TAG5, "verifyOnfido finished");
                AppLogger.logVerbose(TAG5, "  check:");
                AppLogger.logVerbose(TAG5, "    status " + checkStatus);
                AppLogger.logVerbose(TAG5, "    result " + checkResult);
                AppLogger.logVerbose(TAG5, "  report:");
                AppLogger.logVerbose(TAG5, "    status " + reportStatus);
                AppLogger.logVerbose(TAG5, "    result " + reportResult);

                // Decision order: report status awaiting_approval, or check complete and clear,
                // passes; complete and consider asks for a new capture; anything else, such as a
                // check not yet complete, polls again after 2000 ms.
                if ("awaiting_approval".equals(reportStatus)
                        || (
                            "complete".equals(checkStatus)
                            && "clear".equals(checkResult)
                        )
                ) {
                    // All good.
                    stopPolling();
                    // Polling stops before navigation so no re-poll or timeout fires afterwards.
                    storeValue("optical_validation_succeeded");

                    FragmentActivity activity = getActivity();
                    if (activity instanceof FlowNavigator) {
                        ((FlowNavigator) activity).nextTo(
                                getNextDestination(),
                                buildArguments()
                        );
                    }
                } else if (
                        "complete".equals(checkStatus)
                        && "consider".equals(checkResult)
                ) {
                    stopPolling();
                    // The reason is recorded before the retry dialog is shown.
                    storeSessionValue("optical_validation_failed", "result_consider");
                    showRetryDialog();
                } else {
                    // Need to re-poll.
                    handler.postDelayed(this::pollAgain, 2000);
                }
            }

            @Override
            public void onError(Throwable t) {
                AppLogger.logVerbose(TAG5, "verifyOnfido failed: " + t);
                stopPolling();

                // A handshake failure goes to the pinning error with no retry; any other error
                // gets a connection error whose retry resets both counters and starts over.
                if (t instanceof SSLHandshakeException) {
                    showPinningError();
                } else {
                    showConnectionError(this::onRetry);
                }
            }

            private void onRetry(DialogInterface dialog, int which) {
                restartPolling();
            }

            private void pollAgain() {
                // Shares the count with the watchdog, so no new request starts once it has timed
                // out or polling has been stopped.
                if (pollCount < 60) {
                    verifyOnfidoCheck();
                }
            }
        });
    }
}
