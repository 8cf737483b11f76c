/*
 * Configures a VIZ capture flow that covers both sides of a document, holding the allowed document
 * types and whether a personal number is required. All of this state lives in one
 * DocumentTypeFlow: every setter forwards to it and returns this so calls can be chained, and the
 * getters read back from the same object.
 */
package com.pelmelin.mrz.flows;

import androidx.annotation.Keep;

import com.pelmelin.core.configuration.DocumentType;
import com.pelmelin.core.flows.base.DocumentTypeFlow;
import com.pelmelin.core.flows.base.VIZFlow;
import com.pelmelin.core.flows.base.VIZOnlyBothSidesFlowInterface;

import java.util.List;

@Keep
public class VIZOnlyBothSidesFlow extends VIZFlow implements VIZOnlyBothSidesFlowInterface {

    // Document types
    private final DocumentTypeFlow documentTypeFlow = new DocumentTypeFlow();

    /**
     * Both overloads pass their argument straight to the helper, with no check made here.
     */
    @Override
    public VIZOnlyBothSidesFlow setAllowedDocumentTypes(DocumentType... allowedDocumentTypes) {
        documentTypeFlow.setAllowedDocumentTypes(allowedDocumentTypes);
        return this;
    }

    @Override
    public VIZOnlyBothSidesFlow setAllowedDocumentTypes(List<DocumentType> allowedDocumentTypes) {
        documentTypeFlow.setAllowedDocumentTypes(allowedDocumentTypes);
        return this;
    }

    @Override
    public List<DocumentType> getAllowedDocumentTypes() {
        // Returns whatever the helper holds; this class keeps no copy of its own.
        return documentTypeFlow.getAllowedDocumentTypes();
    }

    // Personal number
    @Override
    public VIZOnlyBothSidesFlow setShouldRequirePersonalNumber(boolean shouldRequirePersonalNumber) {
        documentTypeFlow.setShouldRequirePersonalNumber(shouldRequirePersonalNumber);
        return this;
    }

    @Override
    public boolean shouldRequirePersonalNumber() {
        return documentTypeFlow.shouldRequirePersonalNumber();
    }
}
