package app.res;

import nl.zalvotix.identificeren.R;

/**
 * Drawables of the NFC help carousel.
 */
public final class LicenseCategoryCodes {
    public static final int indicatorBackground = R.drawable.readid_carousel_indicator;
}
