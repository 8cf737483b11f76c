package app.resources.ids;

import nl.zalvotix.identificeren.R;

/**
 * Default drawables of UIResources.ReadIDImage.
 */
public final class ImageIds {
    public static final int HEADER_IMAGE = R.drawable.readid_header_image;
}
