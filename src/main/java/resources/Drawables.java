package resources;

import nl.zalvotix.identificeren.R;

/**
 * Drawables of the instruction animations.
 */
public final class Drawables {
    public static final int vd_instruction_touch_point = R.drawable.readid_touch_point;
}
