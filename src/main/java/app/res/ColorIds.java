package app.res;

import nl.zalvotix.identificeren.R;

/**
 * Values are set in the static block, so they are not compile-time constants and callers never
 * inline them.
 */
public final class ColorIds {
    public static final int colorA;
    public static final int colorB;
    public static final int colorC;
    public static final int colorD;
    /** Size and spacing of the NFC help carousel's page indicators (dimens). */
    public static final int indicatorSize = R.dimen.readid_carousel_indicator_size;
    public static final int indicatorMargin = R.dimen.readid_carousel_indicator_margin;
    /** Widths (dimens) of the face and signature images on the NFC data result page. */
    public static final int faceImage = R.dimen.readid_result_face_image_width;
    public static final int signatureImage = R.dimen.readid_result_signature_image_width;

    static {
        colorA = 2131100237;
        colorB = 2131100239;
        colorC = 2131100246;
        colorD = 2131100250;
    }
}
