package com.pelmelin.core.flows.base;

import androidx.annotation.Keep;

import com.pelmelin.core.configuration.DocumentInfo;
import com.pelmelin.core.configuration.NFCAccessKey;

/**
 * An interface for configuring document details and the NFC access key. Extension of {@link NFCFlowInterface}
 */
@Keep
public interface NFCOnlyFlowInterface extends NFCFlowInterface {
    /**
     * Sets the document details
     *
     * @param documentInfo The document details related to the document to be processed
     * @return The current instance of the flow
     */
    NFCOnlyFlowInterface setDocumentInfo(DocumentInfo documentInfo);

    /**
     * @return The NFC access key for the document to be processed
     */
    NFCAccessKey getNFCAccessKey();

    /**
     * Sets the NFC access key for the document to be processed
     *
     * @param nfcAccessKey The NFC access key
     * @return The current instance of the flow
     */
    NFCOnlyFlowInterface setNFCAccessKey(NFCAccessKey nfcAccessKey);

    /**
     * @return The document details
     */
    DocumentInfo getDocumentInfo();
}
