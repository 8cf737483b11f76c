package app.resources.ids;

import nl.zalvotix.identificeren.R;

/**
 * String ids of the SDK screens.
 */
public final class PageTypeStrings {
    public static final int removeDocumentMessage = R.string.readid_remove_document_message;
    public static final int removeDocumentButton = R.string.readid_remove_document_button;
}
