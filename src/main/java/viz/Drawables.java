package viz;

import nl.zalvotix.identificeren.R;

/**
 * Width (dimen) of the MRZ image on the VIZ data result page; it fills the row.
 */
public final class Drawables {
    public static final int mrzImage = R.dimen.readid_image_match_parent;
}
