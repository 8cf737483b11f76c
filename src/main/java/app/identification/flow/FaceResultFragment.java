/*
 * Shows the outcome of a failed face check and picks the route from the remaining attempts. With 0
 * left it shows the maximum-attempts text and tip for the document type, and both next and back
 * lead to DocumentSelectionFragment. With attempts left it shows the failure text plus the last
 * failure reason from the shared JalleLorComponent, and both routes go back to
 * FaceCaptureFragment. Each resume records a tracking value that also depends on the attempts
 * left.
 */
package app.identification.flow;

import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jallelor.sdk.JalleLor;

import jallelor.JalleLorComponent;

import ui.binding.FragmentFaceErrorBinding;

import nl.zalvotix.identificeren.R;

public class FaceResultFragment extends BaseIdentificationFragment {

    private static final String TAG = FaceResultFragment.class.getCanonicalName();

    /**
     * Holds -1 only until onCreateView reads the arguments, or as the fallback when restoring
     * instance state.
     */
    private int attemptsLeft = -1;
    private FragmentFaceErrorBinding binding;

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentFaceErrorBinding.inflate(inflater, container, false);
        var view = binding.getRoot();

        final Bundle arguments = getSafeArguments();
        // This runs after onCreate, so the arguments value replaces any restored one. A missing
        // key gives Bundle's default 0, which counts as no attempts left.
        attemptsLeft = arguments.getInt("argument_attempts_left");

        showResult(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // If the key is absent the current value is kept, which is still -1 at this point.
            attemptsLeft = savedInstanceState.getInt("instance_state_attempts_left", attemptsLeft);
        }
    }

    private void showResult(@NonNull final View view) {
        // Without a context the strings cannot be loaded, so the view stays as inflated.
        if (getContext() == null) {
            return;
        }

        // No attempts left: show the tip, offer to start over and lead to DocumentSelectionFragment
        // instead of another capture.
        if (attemptsLeft == 0) {
            // The default branch covers passports and any other document type.
            switch (documentType) {
                case IDENTITY_CARD_TD1:
                    binding.errorText.setText(R.string.face_id_card_result_text_failure_max_attempts);
                    // Html.fromHtml renders markup held in the tip string rather than showing it
                    // as raw text.
                    binding.errorReason.setText(Html.fromHtml(getString(R.string.face_id_card_result_text_tip_max_attempts)));
                    break;
                case DRIVING_LICENCE:
                    binding.errorText.setText(R.string.face_drivers_license_result_text_failure_max_attempts);
                    binding.errorReason.setText(Html.fromHtml(getString(R.string.face_drivers_license_result_text_tip_max_attempts)));
                    break;
                default:
                    binding.errorText.setText(R.string.face_passport_result_text_failure_max_attempts);
                    binding.errorReason.setText(Html.fromHtml(getString(R.string.face_passport_result_text_tip_max_attempts)));
                    break;
            }
            binding.errorText.setGravity(Gravity.CENTER_HORIZONTAL);
            binding.errorReason.setVisibility(View.VISIBLE);
            // This button leads to getNextDestination, which is DocumentSelectionFragment when
            // attempts are 0.
            setupButtonBar(view, R.string.face_error_start_over);
        } else {
            switch (documentType) {
                case IDENTITY_CARD_TD1:
                    binding.errorText.setText(R.string.face_id_card_result_text_failure);
                    break;
                case DRIVING_LICENCE:
                    binding.errorText.setText(R.string.face_drivers_license_result_text_failure);
                    break;
                default:
                    binding.errorText.setText(R.string.face_passport_result_text_failure);
                    break;
            }
            binding.errorText.setGravity(Gravity.CENTER_HORIZONTAL);
            // Example: a failure result whose reason is "face not found" shows that text centred;
            // with no stored result the reason view is hidden.
            String reason = null;
            // The reason comes from the last failure held by the shared JalleLorComponent. A null
            // result or a null reason hides the reason view.
            final JalleLor.FailureResult failureResult = JalleLorComponent.getInstance().getFailureResult();
            if (failureResult != null) {
                reason = failureResult.reason;
            }
            if (reason != null) {
                binding.errorReason.setText(reason);
                binding.errorReason.setGravity(Gravity.CENTER_HORIZONTAL);
                binding.errorReason.setVisibility(View.VISIBLE);
            } else {
                binding.errorReason.setVisibility(View.GONE);
            }
            // Try again returns to FaceCaptureFragment through getNextDestination.
            setupButtonBar(view, R.string.face_error_try_again);
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // With attempts 0 the whole identification is recorded as failed; otherwise only the face
        // step is.
        storeAndNavigate(attemptsLeft == 0 ? "identification_failure" : "face_failure");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("instance_state_attempts_left", attemptsLeft);
    }

    @Override
    public Bundle buildArguments() {
        // The next face capture or document selection keeps the flow's document, access key and cookies.
        return getSafeArguments();
    }

    @Override
    public Class<? extends Fragment> getNextDestination() {
        // Example: attemptsLeft 2 returns FaceCaptureFragment, and 0 returns
        // DocumentSelectionFragment.
        return attemptsLeft == 0 ? DocumentSelectionFragment.class : FaceCaptureFragment.class;
    }

    @Override
    public int getStepNumber() {
        return 5;
    }

    @Override
    public Class<? extends Fragment> getBackDestination() {
        // Back follows the same rule as next, so it never skips past the step the buttons offer.
        return attemptsLeft == 0 ? DocumentSelectionFragment.class : FaceCaptureFragment.class;
    }
}
