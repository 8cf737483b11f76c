/*
 * Configures an NFC-only session: on top of the chip-reading settings inherited from NFCFlow, it
 * carries an access key and document details. Both are supplied at construction and can be
 * replaced later through setters that return this instance for chaining.
 */
package com.pelmelin.nfc.flows;

import androidx.annotation.Keep;

import com.pelmelin.core.configuration.DocumentInfo;
import com.pelmelin.core.configuration.NFCAccessKey;
import com.pelmelin.core.flows.base.NFCOnlyFlowInterface;
import com.pelmelin.nfc.flows.base.NFCFlow;

@Keep
public class NFCOnlyFlow extends NFCFlow implements NFCOnlyFlowInterface {

    private DocumentInfo documentInfo;
    private NFCAccessKey nfcAccessKey;


    /**
     * Neither argument is checked, so a null is stored as given and returned unchanged by the
     * getters.
     */
    public NFCOnlyFlow(NFCAccessKey nfcAccessKey, DocumentInfo documentInfo) {
        this.nfcAccessKey = nfcAccessKey;
        this.documentInfo = documentInfo;
    }

    @Override
    public NFCOnlyFlow setDocumentInfo(DocumentInfo documentInfo) {
        this.documentInfo = documentInfo;

        return this;
    }

    @Override
    public NFCOnlyFlow setNFCAccessKey(NFCAccessKey nfcAccessKey) {
        this.nfcAccessKey = nfcAccessKey;

        return this;
    }

    @Override
    public DocumentInfo getDocumentInfo() {
        return this.documentInfo;
    }

    @Override
    public NFCAccessKey getNFCAccessKey() {
        return this.nfcAccessKey;
    }
}
