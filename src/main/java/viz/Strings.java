package viz;

import nl.zalvotix.identificeren.R;

/**
 * Labels of the VIZ result data and performance pages.
 */
public final class Strings {
    public static final int backCaptureDocument = R.string.readid_viz_result_back_capture_document;
    public static final int backCapturePassport = R.string.readid_viz_result_back_capture_passport;
    public static final int captureMode = R.string.readid_viz_result_capture_mode;
    public static final int captureModeAutomatic = R.string.readid_viz_result_capture_mode_automatic;
    public static final int captureModeAutomaticDegraded = R.string.readid_viz_result_capture_mode_automatic_degraded;
    public static final int captureModeManual = R.string.readid_viz_result_capture_mode_manual;
    public static final int faceImage = R.string.readid_viz_result_face_image;
    public static final int frontCaptureDocument = R.string.readid_viz_result_front_capture_document;
    public static final int frontCapturePassport = R.string.readid_viz_result_front_capture_passport;
    public static final int frontCaptureVisa = R.string.readid_viz_result_front_capture_visa;
    public static final int mrz = R.string.readid_viz_result_mrz;
    public static final int mrzImageHeader = R.string.readid_viz_result_mrz_image_header;
    public static final int mrzImageLabel = R.string.readid_viz_result_mrz_image_label;
    public static final int noFingerOnDocument = R.string.readid_viz_result_no_finger_on_document;
    public static final int noGlareOnDocument = R.string.readid_viz_result_no_glare_on_document;
    public static final int pageType = R.string.readid_viz_result_page_type;
    public static final int qrCode = R.string.readid_viz_result_qr_code;
    public static final int qrCodeValue = R.string.readid_viz_result_qr_code_value;
    public static final int resultDegraded = R.string.readid_viz_result_result_degraded;
    public static final int resultDisabled = R.string.readid_viz_result_result_disabled;
    public static final int resultFailed = R.string.readid_viz_result_result_failed;
    public static final int resultPassed = R.string.readid_viz_result_result_passed;
    public static final int sharpImage = R.string.readid_viz_result_sharp_image;
}
