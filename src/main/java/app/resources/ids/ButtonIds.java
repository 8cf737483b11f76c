package app.resources.ids;

import nl.zalvotix.identificeren.R;

/**
 * View id of a screen's primary button.
 */
public final class ButtonIds {
    public static final int primaryButton = R.id.readid_primary_button;
}
