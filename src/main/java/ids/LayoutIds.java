package ids;

import nl.zalvotix.identificeren.R;

/**
 * Layout of the activity that hosts the SDK screens.
 */
public final class LayoutIds {
    public static final int activityLayout = R.layout.readid_activity;
}
