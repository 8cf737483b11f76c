package com.pelmelin.core.flows.base;

import androidx.annotation.Keep;

import com.pelmelin.core.configuration.VIZConfirmationScreenConfiguration;
import com.pelmelin.core.configuration.VIZResultScreenConfiguration;

/**
 * A flow implementation which does VIZ processing
 */
@Keep
public class VIZFlow extends Flow implements VIZFlowInterface {
    /**
     * By default the confirmation, result, torch button and shutter sound are on, while document
     * selection and touch to focus are off.
     */
    private boolean shouldShowDocumentSelection = false;
    private boolean shouldShowVIZConfirmation = true;
    /**
     * Created once and final. The getter returns this same instance, so callers configure the
     * confirmation screen by changing it in place.
     */
    private final VIZConfirmationScreenConfiguration vizConfirmationScreenConfiguration = new VIZConfirmationScreenConfiguration();
    private boolean shouldShowVIZResult = true;
    /**
     * Also one instance per flow for the result screen, edited through its getter.
     */
    private final VIZResultScreenConfiguration vizResultScreenConfiguration = new VIZResultScreenConfiguration();
    private boolean touchToFocusEnabled = false;
    private boolean shouldShowTorchButton = true;
    private boolean shouldPlayShutterSound = true;

    /**
     * Sets whether to enable playing a shutter sound upon document capture
     *
     * @param shouldPlayShutterSound true if a shutter sound should be played on document capture. Defaults to true
     * @return The current instance of the flow
     */
    @Override
    public VIZFlow setShouldPlayShutterSound(boolean shouldPlayShutterSound) {
        // Returning VIZFlow instead of VIZFlowInterface lets a call chain continue with any
        // VIZFlow or Flow method.
        this.shouldPlayShutterSound = shouldPlayShutterSound;
        return this;
    }

    /**
     * Sets whether to show document selection before capturing VIZ data or not.
     *
     * @param shouldShowDocumentSelection Whether or not to show document selection before capturing VIZ data
     * @return The current instance of the flow
     */
    @Override
    public VIZFlow setShouldShowDocumentSelection(boolean shouldShowDocumentSelection) {
        this.shouldShowDocumentSelection = shouldShowDocumentSelection;

        return this;
    }

    /**
     * Sets whether or not to show the torch button which switches on/off the light of the device
     * while capturing VIZ data
     *
     * @param shouldShowTorchButton Whether or not to show the torch button while capturing VIZ data
     * @return The current instance of the flow
     */
    @Override
    public VIZFlow setShouldShowTorchButton(boolean shouldShowTorchButton) {
        this.shouldShowTorchButton = shouldShowTorchButton;

        return this;
    }

    /**
     * Sets whether to show VIZ data on the result screen or not
     *
     * @param shouldShowVIZResult Whether or not to show VIZ data after processing
     * @return The current instance of the flow
     */
    @Override
    public VIZFlow setShouldShowVIZResult(boolean shouldShowVIZResult) {
        // Only the flag changes, and the result screen configuration object is kept either way.
        this.shouldShowVIZResult = shouldShowVIZResult;
        return this;
    }

    /**
     * Sets whether or not to display a VIZ confirmation screen.
     *
     * @param shouldShowVIZConfirmation If true, then the a confirmation dialog will be displayed otherwise no confirmation will be displayed
     * @return The current instance of the flow
     */
    @Override
    public VIZFlow setShouldShowVIZConfirmation(boolean shouldShowVIZConfirmation) {
        this.shouldShowVIZConfirmation = shouldShowVIZConfirmation;
        return this;
    }

    /**
     * @return The screen configuration for the VIZ confirmation page
     */
    @Override
    public VIZConfirmationScreenConfiguration getVIZConfirmationScreenConfiguration() {
        // Never null, because it is always the instance created with the flow.
        return vizConfirmationScreenConfiguration;
    }

    /**
     * @return The screen configuration for the VIZ result page
     */
    @Override
    public VIZResultScreenConfiguration getVIZResultScreenConfiguration() {
        return vizResultScreenConfiguration;
    }

    @Override
    public boolean isTouchToFocusEnabled() {
        return touchToFocusEnabled;
    }

    @Override
    public boolean shouldPlayShutterSound() {
        return shouldPlayShutterSound;
    }

    @Override
    public boolean shouldShowDocumentSelection() {
        return shouldShowDocumentSelection;
    }

    @Override
    public boolean shouldShowTorchButton() {
        return shouldShowTorchButton;
    }

    @Override
    public boolean shouldShowVIZConfirmation() {
        return shouldShowVIZConfirmation;
    }

    @Override
    public boolean shouldShowVIZResult() {
        return shouldShowVIZResult;
    }

    /**
     * Sets whether or not to enable the touch to focus interaction.
     *
     * @param touchToFocusEnabled Whether or not to enable the touch to focus interaction.
     * @return The current instance of the flow
     */
    @Override
    public VIZFlow setTouchToFocusEnabled(boolean touchToFocusEnabled) {
        this.touchToFocusEnabled = touchToFocusEnabled;
        return this;
    }
}
