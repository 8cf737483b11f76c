/*
 * Extends the VIZ-plus-NFC settings with a manual input mode, which defaults to MRZ_ONLY. It
 * starts with the VIZ confirmation screen turned off instead of keeping the inner VIZ settings'
 * own starting value.
 */
package com.pelmelin.nfc.flows;

import androidx.annotation.Keep;

import com.pelmelin.core.configuration.ManualInputMode;
import com.pelmelin.core.flows.base.NFCWithAccessControlFlowInterface;

@Keep
public class NFCWithAccessControlFlow extends NFCWithVIZFlow implements NFCWithAccessControlFlowInterface {

    private ManualInputMode manualInputMode = ManualInputMode.MRZ_ONLY;


    public NFCWithAccessControlFlow() {
        // The call reaches the inner VIZ settings object, which already exists because superclass
        // field initializers run before this constructor body.
        setShouldShowVIZConfirmation(false); // Disabled by default
    }

    @Override
    public NFCWithAccessControlFlow setManualInputMode(ManualInputMode manualInputMode) {
        this.manualInputMode = manualInputMode;

        return this;
    }

    @Override
    public NFCWithAccessControlFlow setShouldShowVIZConfirmation(boolean shouldShowVIZConfirmation) {
        super.setShouldShowVIZConfirmation(shouldShowVIZConfirmation);

        return this;
    }

    @Override
    public ManualInputMode getManualInputMode() {
        return this.manualInputMode;
    }
}
