/*
 * Combines the VIZ capture and NFC reading settings from VIZNFCFlow with one flag, true by
 * default, that is read through shouldCommitSessionWithoutNFC and set through a chainable setter.
 */
package com.pelmelin.nfc.flows;

import androidx.annotation.Keep;

import com.pelmelin.core.flows.base.NFCWithVIZFlowInterface;
import com.pelmelin.nfc.flows.base.VIZNFCFlow;

@Keep
public class NFCWithVIZFlow extends VIZNFCFlow implements NFCWithVIZFlowInterface {

    /**
     * NFCWithAccessControlFlow inherits this flag still set to true, because its constructor
     * leaves it untouched.
     */
    private boolean shouldCommitSessionWithoutNFC = true;


    public NFCWithVIZFlow() {
    }

    @Override
    public NFCWithVIZFlow setShouldCommitSessionWithoutNFC(boolean shouldCommitSessionWithoutNFC) {
        this.shouldCommitSessionWithoutNFC = shouldCommitSessionWithoutNFC;

        return this;
    }

    @Override
    public boolean shouldCommitSessionWithoutNFC() {
        return this.shouldCommitSessionWithoutNFC;
    }
}
