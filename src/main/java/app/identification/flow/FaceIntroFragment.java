/*
 * Consent screen before the face capture. The next button is enabled only when the checkbox is
 * ticked and no identification preparation is pending. While the application is ready but
 * preparation is not done, creating the view also creates the client and starts identification. A
 * 204 reply to the prepare_identification request ends the pending state, and that flag survives
 * recreation through instance state.
 */
package app.identification.flow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.net.HttpURLConnection;

import ui.binding.FragmentFaceConsentBinding;

import app.identification.RequestResult;

import nl.galtatia.onboarding.OnboardingApplication;
import nl.zalvotix.identificeren.R;

public class FaceIntroFragment extends BaseIdentificationFragment {

    /**
     * Set only by a 204 reply to the prepare request, and saved and restored so a recreated
     * fragment does not prepare again.
     */
    private boolean preparationDone;
    private FragmentFaceConsentBinding binding;

    @Override
    public Bundle buildArguments() {
        Bundle safeArguments = getSafeArguments();
        safeArguments.putInt("argument_authentication_type", authenticationType.ordinal());
        return safeArguments;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The default false covers a bundle saved without the key.
            preparationDone = savedInstanceState.getBoolean("instance_state_prepare_identification", false);
        }
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentFaceConsentBinding.inflate(inflater, container, false);
        var view = binding.getRoot();

        setupButtonBar(view, R.string.readid_next);
        binding.consentCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onConsentChanged(buttonView, isChecked));
        // Sets the starting state, because the checkbox listener only fires on later changes.
        updateNextButton();

        // While preparation is pending the progress bar is left as the base class set it;
        // otherwise it is hidden at once.
        if (isPreparationPending()) {
            createClient();
            startIdentification2();
        } else {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onResume() {
        // The tracking value is stored before super.onResume on every resume, including a return
        // from the capture screen.
        storeAndNavigate("face_animation");
        super.onResume();
        OnboardingApplication.getInstance().updatePersonalNumberStatus();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("instance_state_prepare_identification", preparationDone);
    }

    @Override
    public void onRequestComplete(RequestResult result) {
        super.onRequestComplete(result);
        if ("oid-gateway/prepare_identification".equals(result.getMethod())) {
            // Only 204 marks preparation done; any other code leaves it pending, so next stays
            // disabled.
            switch (result.getCode()) {
                case HttpURLConnection.HTTP_NO_CONTENT:
                    preparationDone = true;
                    updateNextButton();
                    break;
            }
        }
    }

    private void onConsentChanged(CompoundButton buttonView, boolean isChecked) {
        updateNextButton();
    }

    // The next button is only enabled once preparation is done and consent is given
    private void updateNextButton() {
        // Request results can arrive before the button bar exists or after onDestroyView cleared
        // the binding; in both cases the update is skipped.
        if (binding != null && nextButton != null) {
            final boolean enabled = !isPreparationPending() && binding.consentCheckBox.isChecked();
            nextButton.setEnabled(enabled);
        }
    }

    private boolean isPreparationPending() {
        // True only if the application is ready and preparation has not finished. If the
        // application is not ready this is false, so the checkbox alone decides the next button.
        return OnboardingApplication.getInstance().isReady() && !preparationDone;
    }

    @Override
    public Class<? extends Fragment> getBackDestination() {
        return null;
    }

    @Override
    public Class<? extends Fragment> getNextDestination() {
        return FaceCaptureFragment.class;
    }

    @Override
    public int getStepNumber() {
        return 5;
    }
}
