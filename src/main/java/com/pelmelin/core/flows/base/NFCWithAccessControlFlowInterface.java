package com.pelmelin.core.flows.base;

import androidx.annotation.Keep;

import com.pelmelin.core.configuration.ManualInputMode;

/**
 * An interface for configuring the app status for manual input mode extension of {@link NFCWithVIZFlowInterface}
 */
@Keep
public interface NFCWithAccessControlFlowInterface extends NFCWithVIZFlowInterface {
    /**
     * Sets the manual input mode.
     *
     * @param manualInputMode The manual input mode to use
     * @return The current instance of the flow
     */
    NFCWithAccessControlFlowInterface setManualInputMode(ManualInputMode manualInputMode);

    /**
     * @return Which manual input mode that will be used
     */
    ManualInputMode getManualInputMode();
}
