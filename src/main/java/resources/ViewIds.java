package resources;

import nl.zalvotix.identificeren.R;

/**
 * View ids the SDK views position against.
 */
public final class ViewIds {
    /** The text of an animation screen; the instruction view is placed below it. */
    public static final int INSTRUCTION_ANCHOR = R.id.tvText;
}
