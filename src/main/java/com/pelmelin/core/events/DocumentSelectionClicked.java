/*
 * Records a tap on document selection, storing the coarse document_type string, so TD1, TD2 and
 * CNIS types all report identity_card.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;

import com.pelmelin.core.configuration.InternalDocumentType;

@Keep
public class DocumentSelectionClicked extends ReadIDEvent
{
    public final static String NAME = "document_selection_clicked";

    public DocumentSelectionClicked(final InternalDocumentType documentType)
    {
        super(NAME);

        addAttribute(KEY_DOCUMENT_TYPE, internalDocumentTypeToString(documentType));
    }

    public String getDocumentType()
    {
        return getAttribute(KEY_DOCUMENT_TYPE);
    }
}
