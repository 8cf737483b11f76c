package com.pelmelin.core.flows.base;

import androidx.annotation.Keep;

import com.pelmelin.core.configuration.VIZConfirmationScreenConfiguration;
import com.pelmelin.core.configuration.VIZResultScreenConfiguration;

/**
 * An interface for configuring VIZ option for a flow
 */
@Keep
public interface VIZFlowInterface {
    /**
     * Sets whether to enable playing a shutter sound upon document capture
     *
     * @param shouldPlayShutterSound true if a shutter sound should be played on document capture
     * @return The current instance of the flow
     */
    VIZFlowInterface setShouldPlayShutterSound(boolean shouldPlayShutterSound);

    /**
     * Sets whether to show document selection before capturing VIZ data or not.
     *
     * @param shouldShowDocumentSelection Whether or not to show document selection before capturing VIZ data
     * @return The current instance of the flow
     */
    VIZFlowInterface setShouldShowDocumentSelection(boolean shouldShowDocumentSelection);

    /**
     * Sets whether to show VIZ data on the result screen or not
     *
     * @param shouldShowVIZResult Whether or not to show VIZ data after processing
     * @return The current instance of the flow
     */
    VIZFlowInterface setShouldShowVIZResult(boolean shouldShowVIZResult);

    /**
     * Sets whether or not to enable the touch to focus interaction.
     *
     * @param touchToFocusEnabled Whether or not to enable the touch to focus interaction.
     * @return The current instance of the flow
     */
    VIZFlowInterface setTouchToFocusEnabled(boolean touchToFocusEnabled);

    /**
     * Sets whether or not to display a VIZ confirmation screen.
     *
     * @param shouldShowVIZConfirmation If true, then the a confirmation dialog will be displayed otherwise no confirmation will be displayed
     * @return The current instance of the flow
     */
    VIZFlowInterface setShouldShowVIZConfirmation(boolean shouldShowVIZConfirmation);

    /**
     * Sets whether or not to show the torch button which switches on/off the light of the device
     * while capturing VIZ data
     *
     * @param shouldShowTorchButton Whether or not to show the torch button while capturing VIZ data
     * @return The current instance of the flow
     */
    VIZFlowInterface setShouldShowTorchButton(boolean shouldShowTorchButton);

    /**
     * @return true if a shutter sound should be played on document capture
     */
    boolean shouldPlayShutterSound();

    /**
     * @return Whether or not to show document selection before capturing VIZ data
     */
    boolean shouldShowDocumentSelection();

    /**
     * @return Whether to show VIZ data on the result screen or not
     */
    boolean shouldShowVIZResult();

    /**
     * @return Whether to show the torch button while capturing VIZ data
     */
    boolean shouldShowTorchButton();

    /**
     * @return Whether or not to show the VIZ confirmation screen
     */
    boolean shouldShowVIZConfirmation();

    /**
     * @return Whether or not touch to focus interaction is enabled
     */
    boolean isTouchToFocusEnabled();

    /**
     * @return The screen configuration for the VIZ confirmation page
     */
    VIZConfirmationScreenConfiguration getVIZConfirmationScreenConfiguration();

    /**
     * @return The screen configuration for the VIZ result page
     */
    VIZResultScreenConfiguration getVIZResultScreenConfiguration();
}
