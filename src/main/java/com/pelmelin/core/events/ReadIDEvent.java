/*
 * Base for the events in this package; each instance keeps all of its data in one private Bundle.
 * The constructor seeds that Bundle with the event name and the creation time in milliseconds.
 * Subclasses write string attributes with addAttribute in their constructors and read them back
 * with getAttribute. Outside code sees only a copy through getAttributes or the typed getters. The
 * VALUE_ constants are the strings callers pass in, and the two converters collapse configuration
 * enums into coarser strings.
 */
package com.pelmelin.core.events;

import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.pelmelin.core.configuration.InternalDocumentType;
import com.pelmelin.core.configuration.PageType;

@Keep
public abstract class ReadIDEvent
{
    /**
     * These keys are private, so subclasses set the name and timestamp only through this
     * constructor.
     */
    private final static String KEY_NAME = "name";
    private final static String KEY_TIMESTAMP = "timestamp";

    /**
     * Keys subclasses pass to addAttribute; each maps to a String value in the Bundle.
     */
    protected final static String KEY_SCREEN        = "screen";
    protected final static String KEY_RESULT        = "result";
    protected final static String KEY_METHOD        = "method";
    protected final static String KEY_REASON        = "reason";
    protected final static String KEY_DOCUMENT_TYPE = "document_type";
    protected final static String KEY_PAGE_TYPE     = "page_type";

    /**
     * Screen identifiers for ScreenPresented. Names and values do not always match:
     * VALUE_SCREEN_VIZ_VIZ_IMAGE is "viz_image" and VALUE_SCREEN_VIZ_MRZ_IMAGE is "mrz_image".
     * Compare against the constants, not text built from the names.
     */
    public final static String VALUE_SCREEN_DOCUMENT_SELECTION   = "document_selection";
    public final static String VALUE_SCREEN_VIZ_SCAN             = "viz_scan";
    public final static String VALUE_SCREEN_VIZ_CONFIRMATION     = "viz_confirmation";
    public final static String VALUE_SCREEN_VIZ_ANIMATION        = "viz_animation";
    public final static String VALUE_SCREEN_VIZ_MANUAL_INPUT     = "viz_manual_input";
    public final static String VALUE_SCREEN_VIZ_DATA_RESULT      = "viz_data_result";
    public final static String VALUE_SCREEN_VIZ_PERFORMANCE_RESULT = "viz_performance_result";
    public final static String VALUE_SCREEN_VIZ_FACE_IMAGE       = "viz_face_image";
    public final static String VALUE_SCREEN_VIZ_QR_CODE_IMAGE    = "viz_qr_code_image";
    public final static String VALUE_SCREEN_VIZ_VIZ_IMAGE        = "viz_image";
    public final static String VALUE_SCREEN_VIZ_MRZ_IMAGE        = "mrz_image";
    public final static String VALUE_SCREEN_VIZ_PHOTOS_RESULT    = "viz_photos_result";
    public final static String VALUE_SCREEN_NFC_START            = "nfc_start";
    public final static String VALUE_SCREEN_NFC_HELP             = "nfc_help";
    public final static String VALUE_SCREEN_NFC_READ             = "nfc_read";
    public final static String VALUE_SCREEN_NFC_ANIMATION        = "nfc_animation";
    public final static String VALUE_SCREEN_NFC_FACE_IMAGE       = "nfc_face_image";
    public final static String VALUE_SCREEN_NFC_SIGNATURE_IMAGE  = "nfc_signature_image";
    public final static String VALUE_SCREEN_NFC_DATA_RESULT      = "nfc_data_result";
    public final static String VALUE_SCREEN_NFC_SECURITY_RESULT  = "nfc_security_result";

    /**
     * Values stored under KEY_RESULT.
     */
    public final static String VALUE_RESULT_SUCCEEDED = "succeeded";
    public final static String VALUE_RESULT_CANCELLED = "cancelled";
    public final static String VALUE_RESULT_FAILED    = "failed";
    public final static String VALUE_RESULT_PAUSED    = "paused";

    /**
     * Values for KEY_REASON. "nfc_access_control_error" is also a second-capture reason value, so
     * only the event name tells the two apart.
     */
    public final static String VALUE_NFC_REASON_NFC_ACCESS_CONTROL_ERROR = "nfc_access_control_error";
    public final static String VALUE_NFC_REASON_WRONG_DOCUMENT_TYPE      = "wrong_document_type";
    public final static String VALUE_NFC_REASON_NFC_ERROR                = "nfc_error";

    public final static String VALUE_VIZ_SECOND_CAPTURE_REASON_NFC_ACCESS_CONTROL_ERROR = "nfc_access_control_error";
    public final static String VALUE_VIZ_SECOND_CAPTURE_REASON_NO_NFC_SUPPORT   = "no_nfc_support";
    public final static String VALUE_VIZ_SECOND_CAPTURE_REASON_NO_NFC_CHIP      = "no_nfc_chip";
    public final static String VALUE_VIZ_SECOND_CAPTURE_REASON_SKIP_READING     = "skip_reading";
    public final static String VALUE_VIZ_SECOND_CAPTURE_REASON_PERSONAL_NUMBER_REQUIRED     = "personal_number_required";
    public final static String VALUE_VIZ_SECOND_CAPTURE_REASON_UNSUPPORTED_DOCUMENT= "unsupported_document";
    public final static String VALUE_VIZ_SECOND_CAPTURE_REASON_MISSING_MRZ      = "missing_mrz";
    public final static String VALUE_VIZ_SECOND_CAPTURE_REASON_BOTH_SIDES_FLOW  = "both_sides_flow";

    /**
     * Outputs of the two converters. The visa page values equal the visa document values and
     * differ only by the key they are stored under.
     */
    public final static String VALUE_DOCUMENT_TYPE_DRIVING_LICENCE                = "driving_licence";
    public final static String VALUE_DOCUMENT_TYPE_EU_DRIVING_LICENCE             = "eu_driving_licence";
    public final static String VALUE_DOCUMENT_TYPE_IDENTITY_CARD                  = "identity_card";
    public final static String VALUE_DOCUMENT_TYPE_PASSPORT                       = "passport";
    public final static String VALUE_DOCUMENT_TYPE_MACHINE_READABLE_VISA_TYPE_A   = "machine_readable_visa_type_a";
    public final static String VALUE_DOCUMENT_TYPE_MACHINE_READABLE_VISA_TYPE_B   = "machine_readable_visa_type_b";
    public final static String VALUE_PAGE_TYPE_PASSPORT_DATA_PAGE_BACK            = "passport_data_page_back";
    public final static String VALUE_PAGE_TYPE_PASSPORT_DATA_PAGE_FRONT           = "passport_data_page_front";
    public final static String VALUE_PAGE_TYPE_IDENTITY_CARD_FRONT                = "identity_card_front";
    public final static String VALUE_PAGE_TYPE_IDENTITY_CARD_BACK                 = "identity_card_back";
    public final static String VALUE_PAGE_TYPE_EU_DRIVING_LICENCE_FRONT           = "eu_driving_licence_front";
    public final static String VALUE_PAGE_TYPE_DRIVING_LICENCE_FRONT              = "driving_licence_front";
    public final static String VALUE_PAGE_TYPE_DRIVING_LICENCE_BACK               = "driving_licence_back";
    public final static String VALUE_PAGE_TYPE_MACHINE_READABLE_VISA_TYPE_A       = "machine_readable_visa_type_a";
    public final static String VALUE_PAGE_TYPE_MACHINE_READABLE_VISA_TYPE_B       = "machine_readable_visa_type_b";

    /**
     * Values for KEY_METHOD in the animation-finished events.
     */
    public final static String VALUE_ANIMATION_METHOD_AUTO   = "auto";
    public final static String VALUE_ANIMATION_METHOD_BUTTON = "button";

    public final static String VALUE_VERIFICATION_METHOD_REMOTE = "remote";
    public final static String VALUE_VERIFICATION_METHOD_LOCAL  = "local";

    /**
     * Holds every attribute, including name and timestamp; it is never returned directly, only
     * copied by getAttributes.
     */
    private final Bundle attributes = new Bundle();

    protected ReadIDEvent(final String name)
    {
        attributes.putString(KEY_NAME, name);
        // Wall-clock time taken when the object is constructed, not when the event is later
        // handled.
        attributes.putLong(KEY_TIMESTAMP, System.currentTimeMillis());
    }

    /**
     * Bundle.putString replaces any earlier value under the same key, so repeated calls keep only
     * the last value. A null value is stored as null.
     */
    protected void addAttribute(@NonNull final String key, final String value)
    {
        attributes.putString(key, value);
    }

    /**
     * Returns null for a key never set, which is how optional attributes such as method or reason
     * show they are absent.
     */
    protected String getAttribute(@androidx.annotation.NonNull final String key)
    {
        return attributes.getString(key);
    }

    /**
     * Returns a copy, so a caller adding or removing entries does not change this event's stored
     * attributes.
     */
    public Bundle getAttributes()
    {
        return new Bundle(attributes);
    }

    public String getName()
    {
        return getAttribute(KEY_NAME);
    }

    /**
     * Read with getLong because the timestamp is stored as a long; getAttribute, which reads
     * strings, would not return it.
     */
    public long getTimestamp()
    {
        return attributes.getLong(KEY_TIMESTAMP);
    }

    /**
     * Collapses the detailed document type into six strings: TD1, TD2 and CNIS all become
     * identity_card. PASSPORT, and any constant not listed, reaches the default and returns
     * passport. A null argument throws NullPointerException at the switch.
     */
    protected String internalDocumentTypeToString(final InternalDocumentType documentType)
    {
        switch (documentType)
        {
            case IDENTITY_CARD_TD1:
            case IDENTITY_CARD_TD2:
            case CNIS:
                return VALUE_DOCUMENT_TYPE_IDENTITY_CARD;
            case EU_DRIVING_LICENCE:
                return VALUE_DOCUMENT_TYPE_EU_DRIVING_LICENCE;
            case DRIVING_LICENCE:
                return VALUE_DOCUMENT_TYPE_DRIVING_LICENCE;
            case MACHINE_READABLE_VISA_TYPE_A:
                return VALUE_DOCUMENT_TYPE_MACHINE_READABLE_VISA_TYPE_A;
            case MACHINE_READABLE_VISA_TYPE_B:
                return VALUE_DOCUMENT_TYPE_MACHINE_READABLE_VISA_TYPE_B;
            case PASSPORT:
            default:
                break;
        }

        return VALUE_DOCUMENT_TYPE_PASSPORT;
    }

    protected String pageTypeToString(final PageType pageType)
    {
        // Fallback result: any page type not matched below reports passport_data_page_front. A
        // null pageType throws NullPointerException at the switch.
        String text = VALUE_PAGE_TYPE_PASSPORT_DATA_PAGE_FRONT;

        switch (pageType)
        {
            case PASSPORT_DATA_PAGE_BACK:
                text = VALUE_PAGE_TYPE_PASSPORT_DATA_PAGE_BACK;
                break;
            case IDENTITY_CARD_TD1_FRONT:
            case IDENTITY_CARD_TD2_FRONT:
            case CNIS_FRONT:
                text = VALUE_PAGE_TYPE_IDENTITY_CARD_FRONT;
                break;
            case IDENTITY_CARD_TD1_BACK:
            case IDENTITY_CARD_TD2_BACK:
            case CNIS_BACK:
                text = VALUE_PAGE_TYPE_IDENTITY_CARD_BACK;
                break;
            case EU_DRIVING_LICENCE_FRONT:
                text = VALUE_PAGE_TYPE_EU_DRIVING_LICENCE_FRONT;
                break;
            case DRIVING_LICENCE_FRONT:
                text = VALUE_PAGE_TYPE_DRIVING_LICENCE_FRONT;
                break;
            case DRIVING_LICENCE_BACK:
                text = VALUE_PAGE_TYPE_DRIVING_LICENCE_BACK;
                break;
            case MACHINE_READABLE_VISA_TYPE_A:
                text = VALUE_PAGE_TYPE_MACHINE_READABLE_VISA_TYPE_A;
                break;
            case MACHINE_READABLE_VISA_TYPE_B:
                text = VALUE_PAGE_TYPE_MACHINE_READABLE_VISA_TYPE_B;
                break;
        }

        return text;
    }
}
