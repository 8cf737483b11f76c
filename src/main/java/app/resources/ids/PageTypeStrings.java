package app.resources.ids;

import nl.zalvotix.identificeren.R;

/**
 * String ids of the SDK screens: page names, manual input and dialogs.
 */
public final class PageTypeStrings {
    public static final int removeDocumentMessage = R.string.readid_remove_document_message;
    public static final int removeDocumentButton = R.string.readid_remove_document_button;
    public static final int backPage = R.string.readid_back_page;
    public static final int frontPage = R.string.readid_front_page;
    public static final int passportBack = R.string.readid_passport_back;
    public static final int passportFront = R.string.readid_passport_front;
    public static final int drivingLicenceBack = R.string.readid_driving_licence_back;
    public static final int drivingLicenceFront = R.string.readid_driving_licence_front;
    public static final int visa = R.string.readid_visa;
    public static final int other = R.string.readid_other;
    public static final int canAbout = R.string.readid_can_about;
    public static final int canLabel = R.string.readid_can_label;
    public static final int canLicenceAbout = R.string.readid_can_licence_about;
    public static final int canLicenceTitle = R.string.readid_can_licence_title;
    public static final int canTitle = R.string.readid_can_title;
    public static final int dateOfBirthLabel = R.string.readid_date_of_birth_label;
    public static final int dateOfExpiryLabel = R.string.readid_date_of_expiry_label;
    public static final int emptyInputError = R.string.readid_empty_input_error;
    public static final int invalidInputError = R.string.readid_invalid_input_error;
    public static final int invalidDateError = R.string.readid_invalid_date_error;
    public static final int imageClickAction = R.string.readid_image_click_action;
    public static final int manualInputButton = R.string.readid_manual_input_button;
    public static final int manualInputTitle = R.string.readid_manual_input_title;
    public static final int mrzLicenceTitle = R.string.readid_mrz_licence_title;
    public static final int mrzTitle = R.string.readid_mrz_title;
    public static final int valueX = R.string.readid_value_x;
}
