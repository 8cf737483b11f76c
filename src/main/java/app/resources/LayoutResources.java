package app.resources;

import nl.zalvotix.identificeren.R;

/**
 * Layouts inflated by the SDK screens.
 */
public final class LayoutResources {
    public static final int documentButton = R.layout.readid_document_button;
}
