package app.res;

/**
 * The resource ids the NFC read screen uses, under their resource names.
 */
public final class R {
    private R() {
    }

    public static final class anim {
        public static final int readid_back_in = nl.zalvotix.identificeren.R.anim.readid_back_in;
        public static final int readid_back_out = nl.zalvotix.identificeren.R.anim.readid_back_out;
        public static final int readid_forward_in = nl.zalvotix.identificeren.R.anim.readid_forward_in;
        public static final int readid_forward_out = nl.zalvotix.identificeren.R.anim.readid_forward_out;
    }

    public static final class string {
        public static final int readid_button_dialog_gen_cancel = nl.zalvotix.identificeren.R.string.readid_button_dialog_gen_cancel;
        public static final int readid_button_nfc_access_control_error = nl.zalvotix.identificeren.R.string.readid_button_nfc_access_control_error;
        public static final int readid_button_nfc_skip_reading = nl.zalvotix.identificeren.R.string.readid_button_nfc_skip_reading;
        public static final int readid_button_nfc_skip_reading_cancel = nl.zalvotix.identificeren.R.string.readid_button_nfc_skip_reading_cancel;
        public static final int readid_button_nfc_skip_reading_confirm = nl.zalvotix.identificeren.R.string.readid_button_nfc_skip_reading_confirm;
        public static final int readid_button_nfc_wrong_document_type = nl.zalvotix.identificeren.R.string.readid_button_nfc_wrong_document_type;
        public static final int readid_dialog_gen_wait = nl.zalvotix.identificeren.R.string.readid_dialog_gen_wait;
        public static final int readid_dialog_nfc_access_control_error_message = nl.zalvotix.identificeren.R.string.readid_dialog_nfc_access_control_error_message;
        public static final int readid_dialog_nfc_access_control_error_title = nl.zalvotix.identificeren.R.string.readid_dialog_nfc_access_control_error_title;
        public static final int readid_dialog_nfc_disabled_message = nl.zalvotix.identificeren.R.string.readid_dialog_nfc_disabled_message;
        public static final int readid_dialog_nfc_disabled_title = nl.zalvotix.identificeren.R.string.readid_dialog_nfc_disabled_title;
        public static final int readid_dialog_nfc_message = nl.zalvotix.identificeren.R.string.readid_dialog_nfc_message;
        public static final int readid_dialog_nfc_message_reading = nl.zalvotix.identificeren.R.string.readid_dialog_nfc_message_reading;
        public static final int readid_dialog_nfc_no_chip_message = nl.zalvotix.identificeren.R.string.readid_dialog_nfc_no_chip_message;
        public static final int readid_dialog_nfc_no_chip_title = nl.zalvotix.identificeren.R.string.readid_dialog_nfc_no_chip_title;
        public static final int readid_dialog_nfc_not_supported_message = nl.zalvotix.identificeren.R.string.readid_dialog_nfc_not_supported_message;
        public static final int readid_dialog_nfc_not_supported_title = nl.zalvotix.identificeren.R.string.readid_dialog_nfc_not_supported_title;
        public static final int readid_dialog_nfc_skip_reading_message = nl.zalvotix.identificeren.R.string.readid_dialog_nfc_skip_reading_message;
        public static final int readid_dialog_nfc_wrong_document_type_message = nl.zalvotix.identificeren.R.string.readid_dialog_nfc_wrong_document_type_message;
        public static final int readid_dialog_nfc_wrong_document_type_title = nl.zalvotix.identificeren.R.string.readid_dialog_nfc_wrong_document_type_title;
        public static final int readid_nfc_animation_title = nl.zalvotix.identificeren.R.string.readid_nfc_animation_title;
        public static final int readid_open_settings = nl.zalvotix.identificeren.R.string.readid_open_settings;
        public static final int readid_text_gen_reading_face = nl.zalvotix.identificeren.R.string.readid_text_gen_reading_face;
        public static final int readid_text_gen_reading_personal = nl.zalvotix.identificeren.R.string.readid_text_gen_reading_personal;
        public static final int readid_text_gen_verifying_document = nl.zalvotix.identificeren.R.string.readid_text_gen_verifying_document;
        public static final int readid_text_nfc_reading_finished = nl.zalvotix.identificeren.R.string.readid_text_nfc_reading_finished;
        public static final int readid_text_nfc_reading_started = nl.zalvotix.identificeren.R.string.readid_text_nfc_reading_started;
        public static final int readid_title_nfc = nl.zalvotix.identificeren.R.string.readid_title_nfc;
        public static final int readid_title_nfc_animation = nl.zalvotix.identificeren.R.string.readid_title_nfc_animation;
        public static final int readid_try_again = nl.zalvotix.identificeren.R.string.readid_try_again;
    }
}
