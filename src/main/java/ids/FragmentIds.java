package ids;

import nl.zalvotix.identificeren.R;

/**
 * View id of the container that holds the current SDK screen in the activity layout.
 */
public final class FragmentIds {
    public static final int containerId = R.id.readid_fragment_container;
}
