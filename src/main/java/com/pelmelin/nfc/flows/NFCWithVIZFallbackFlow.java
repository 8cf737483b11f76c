/*
 * Adds nothing to VIZNFCFlow's VIZ and NFC settings; the class itself is what tells this
 * configuration apart.
 */
package com.pelmelin.nfc.flows;

import androidx.annotation.Keep;

import com.pelmelin.core.flows.base.NFCWithVIZFallbackFlowInterface;
import com.pelmelin.nfc.flows.base.VIZNFCFlow;

@Keep
public class NFCWithVIZFallbackFlow extends VIZNFCFlow implements NFCWithVIZFallbackFlowInterface {


    public NFCWithVIZFallbackFlow() {
    }
}
