package res;

import nl.zalvotix.identificeren.R;

/**
 * View ids shared by the screen layouts.
 */
public final class Ids {
    public static final int HEADER_CONTAINER = R.id.readid_header_container;
}
