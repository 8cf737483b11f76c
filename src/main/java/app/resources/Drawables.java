package app.resources;

import nl.zalvotix.identificeren.R;

/**
 * Widths (dimens) of the images on the VIZ result pages; a page image fills the row.
 */
public final class Drawables {
    public static final int vizImage = R.dimen.readid_image_match_parent;
    public static final int faceImage = R.dimen.readid_result_face_image_width;
    public static final int qrCodeImage = R.dimen.readid_result_qr_code_image_width;
}
