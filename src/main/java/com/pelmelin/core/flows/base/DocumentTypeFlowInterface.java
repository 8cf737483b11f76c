package com.pelmelin.core.flows.base;

import androidx.annotation.Keep;

import com.pelmelin.core.configuration.DocumentType;

import java.util.List;

/**
 * Interface for configuring the document(s) supported by the flow
 */
@Keep
public interface DocumentTypeFlowInterface {
    /**
     * Sets the allowed document types for the flow
     *
     * @param allowedDocumentTypes A collection of the allowed document type  (defaults to allowing only passport)
     * @return The current instance of the flow
     */
    DocumentTypeFlowInterface setAllowedDocumentTypes(DocumentType... allowedDocumentTypes);

    /**
     * Sets the allowed document types for the flow
     *
     * @param allowedDocumentTypes A collection of the allowed document type  (defaults to allowing only passport)
     * @return The current instance of the flow
     */
    DocumentTypeFlowInterface setAllowedDocumentTypes(List<DocumentType> allowedDocumentTypes);

    /**
     * Sets whether to require the personal number or not
     *
     * @param shouldRequirePersonalNumber If true then the personal number will be required otherwise it will be ignored
     * @return The current instance of the flow
     */
    DocumentTypeFlowInterface setShouldRequirePersonalNumber(boolean shouldRequirePersonalNumber);

    /**
     * @return The allowed document types for the flow
     */
    List<DocumentType> getAllowedDocumentTypes();

    /**
     * @return Returns whether to require the personal number or not
     */
    boolean shouldRequirePersonalNumber();
}
