package app.resources;

import nl.zalvotix.identificeren.R;

/**
 * Strings of the VIZ result page items.
 */
public final class Strings {
    public static final int faceImageDescription = R.string.readid_result_face_image_description;
    public static final int mrzLabelDescription = R.string.readid_result_mrz_label_description;
    public static final int mrzSectionTitle = R.string.readid_result_mrz_section_title;
    public static final int qrCodeImageDescription = R.string.readid_result_qr_code_image_description;
    public static final int vizImageDescription = R.string.readid_result_viz_image_description;
}
