package common;

import nl.zalvotix.identificeren.R;

/**
 * Strings shared by the VIZ screens.
 */
public final class Strings {
    public static final int vizConfirmationText = R.string.readid_viz_confirmation_text;
}
