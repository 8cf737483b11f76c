package res;

import nl.zalvotix.identificeren.R;

/**
 * Default header placed into a screen's header container.
 */
public final class Layouts {
    public static final int HEADER_LAYOUT = R.layout.readid_header;
}
