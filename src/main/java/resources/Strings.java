package resources;

import nl.zalvotix.identificeren.R;

/**
 * Strings of the VIZ scan, animation, selection and confirmation screens.
 */
public final class Strings {
    public static final int CAMERA_PERMISSION_MESSAGE = R.string.readid_camera_permission_message;
    public static final int CAMERA_PERMISSION_SETTINGS_HINT = R.string.readid_camera_permission_settings_hint;
    public static final int CAMERA_PERMISSION_TITLE = R.string.readid_camera_permission_title;
    public static final int CANCEL = R.string.readid_cancel;
    public static final int CONTINUE = R.string.readid_continue;
    public static final int ID_BACK_LABEL = R.string.readid_id_back_label;
    public static final int GENERIC_PAGE_LABEL = R.string.readid_generic_page_label;
    public static final int NO_CHIP_ERROR = R.string.readid_no_chip_error;
    public static final int NO_CHIP_FALLBACK_HINT = R.string.readid_no_chip_fallback_hint;
    public static final int NO_CHIP_FALLBACK_LABEL = R.string.readid_no_chip_fallback_label;
    public static final int NO_CHIP_RETRY_HINT = R.string.readid_no_chip_retry_hint;
    public static final int NO_CHIP_TITLE = R.string.readid_no_chip_title;
    public static final int OPEN_SETTINGS = R.string.readid_open_settings;
    public static final int PASSPORT_BACK_LABEL = R.string.readid_passport_back_label;
    public static final int PASSPORT_FRONT_LABEL = R.string.readid_passport_front_label;
    public static final int PAGE_LABEL_PLACEHOLDER = R.string.readid_page_label_placeholder;
    public static final int QUALITY_FINGER_ON_DOCUMENT = R.string.readid_quality_finger_on_document;
    public static final int QUALITY_GLARE = R.string.readid_quality_glare;
    public static final int QUALITY_NO_FACE = R.string.readid_quality_no_face;
    public static final int QUALITY_NO_MRZ = R.string.readid_quality_no_mrz;
    public static final int QUALITY_NO_QR = R.string.readid_quality_no_qr;
    public static final int QUALITY_OUT_OF_FOCUS = R.string.readid_quality_out_of_focus;
    public static final int QUALITY_TOO_FAR = R.string.readid_quality_too_far;
    public static final int RETRY = R.string.readid_retry;
    public static final int STATUS_SUCCESS = R.string.readid_status_success;
    public static final int TORCH_OFF = R.string.readid_torch_off;
    public static final int TORCH_ON = R.string.readid_torch_on;
    public static final int animationTitle = R.string.readid_animation_title;
    public static final int cnis_group_label = R.string.readid_cnis_group_label;
    public static final int driving_licence_group_label = R.string.readid_driving_licence_group_label;
    public static final int id_card_group_label = R.string.readid_id_card_group_label;
    public static final int passport_group_label = R.string.readid_passport_group_label;
    public static final int visa_group_label = R.string.readid_visa_group_label;
    public static final int topTipDrivingLicenceBack = R.string.readid_top_tip_driving_licence_back;
    public static final int topTipDrivingLicenceFront = R.string.readid_top_tip_driving_licence_front;
    public static final int topTipIdCardBack = R.string.readid_top_tip_id_card_back;
    public static final int topTipIdCardFront = R.string.readid_top_tip_id_card_front;
    public static final int topTipPassportDataPageBack = R.string.readid_top_tip_passport_data_page_back;
    public static final int topTipPassportDataPageFront = R.string.readid_top_tip_passport_data_page_front;
    public static final int visaAnimationText = R.string.readid_visa_animation_text;
    public static final int vizAnimationPrimaryButton = R.string.readid_viz_animation_primary_button;
    public static final int vizConfirmationPrimaryButton = R.string.readid_viz_confirmation_primary_button;
    public static final int vizConfirmationSecondaryButton = R.string.readid_viz_confirmation_secondary_button;
}
