package resources;

import nl.zalvotix.identificeren.R;

/**
 * Dimensions of the scan screen's guidance frame.
 */
public final class Dimens {
    public static final int CORNER_RADIUS = R.dimen.readid_guidance_corner_radius;
    public static final int STROKE_WIDTH = R.dimen.readid_guidance_stroke_width;
}
