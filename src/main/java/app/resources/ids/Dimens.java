package app.resources.ids;

import nl.zalvotix.identificeren.R;

/**
 * Dimension resource ids of the SDK views.
 */
public final class Dimens {
    public static final int cornerRadius = R.dimen.readid_button_corner_radius;
    public static final int strokeWidth = R.dimen.readid_button_stroke_width;
    public static final int INSTRUCTION_VIEW = R.dimen.readid_instruction_view_margin;
    public static final int matchParent = R.dimen.readid_image_match_parent;
    public static final int mrzTextSize = R.dimen.readid_mrz_text_size;
}
