/*
 * Adds no settings of its own: it is a separate VIZ-plus-NFC configuration type that callers tell
 * apart by its class alone.
 */
package com.pelmelin.nfc.flows;

import androidx.annotation.Keep;

import com.pelmelin.core.flows.base.NFCWithVIZBothSidesFlowInterface;

@Keep
public class NFCWithVIZBothSidesFlow extends NFCWithVIZFlow implements NFCWithVIZBothSidesFlowInterface {


    public NFCWithVIZBothSidesFlow() {
    }
}
