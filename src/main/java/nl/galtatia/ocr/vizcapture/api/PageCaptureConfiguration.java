/*
 * Describes one page or side of an identity document to capture: the features it carries as
 * PageCaptureOption flags, its page metrics and type, the MRZValidator to apply, and the QR code
 * validation. Thirteen presets cover ICAO TD1, TD2 and TD3 pages, both machine readable visa
 * formats, CNIS and driving licences. They are built in a static block placed after the members.
 * hasPageCaptureOption scans the option array, which is kept and returned as given rather than
 * copied.
 */
package nl.galtatia.ocr.vizcapture.api;

import androidx.annotation.Keep;

import kotlin.jvm.internal.DefaultConstructorMarker;

@Keep
public final class PageCaptureConfiguration {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    public static final PageCaptureConfiguration CNIS_BACK;
    public static final PageCaptureConfiguration CNIS_FRONT;
    public static final PageCaptureConfiguration DRIVING_LICENCE_BACK;
    public static final PageCaptureConfiguration DRIVING_LICENCE_FRONT;
    public static final PageCaptureConfiguration EU_DRIVING_LICENCE_FRONT;
    public static final PageCaptureConfiguration IDENTITY_CARD_TD1_BACK;
    public static final PageCaptureConfiguration IDENTITY_CARD_TD1_FRONT;
    public static final PageCaptureConfiguration IDENTITY_CARD_TD2_BACK;
    public static final PageCaptureConfiguration IDENTITY_CARD_TD2_FRONT;
    public static final PageCaptureConfiguration MACHINE_READABLE_VISA_TYPE_A;
    public static final PageCaptureConfiguration MACHINE_READABLE_VISA_TYPE_B;
    public static final PageCaptureConfiguration PASSPORT_DATA_PAGE_BACK;
    public static final PageCaptureConfiguration PASSPORT_DATA_PAGE_FRONT;
    private final String description;
    private final PageCaptureOption[] pageCaptureOptions;
    private final PageMetrics pageMetrics;
    private final PageType pageType;
    /**
     * Null in the presets for pages without an MRZ; DRIVING_LICENCE_FRONT is the one preset with a
     * validator but no HAS_MRZ option.
     */
    private final MRZValidator mrzValidator;
    /**
     * Every preset uses NO_VALIDATION, including the pages that list HAS_QR_CODE.
     */
    private final QRCodeValidation qrCodeValidation;

    @Keep
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public PageCaptureConfiguration(String description, PageCaptureOption[] pageCaptureOptions, PageMetrics pageMetrics, PageType pageType, MRZValidator mrzValidator, QRCodeValidation qrCodeValidation) {
        this.description = description;
        this.pageCaptureOptions = pageCaptureOptions;
        this.pageMetrics = pageMetrics;
        this.pageType = pageType;
        this.mrzValidator = mrzValidator;
        this.qrCodeValidation = qrCodeValidation;
    }

    /**
     * Identity comparison over the array: found starts true on each pass and is set false only
     * after the last element. For IDENTITY_CARD_TD1_BACK, HAS_QR_CODE matches at index 1 and
     * returns true, while HAS_FACE_IMAGE exhausts both entries and returns false.
     */
    public final boolean hasPageCaptureOption(PageCaptureOption option) {
        boolean found;
        PageCaptureOption[] options = this.pageCaptureOptions;
        int length = options.length;
        int index = 0;
        while (true) {
            found = true;
            if (index >= length) {
                found = false;
                break;
            } else if (options[index] == option) {
                break;
            } else {
                index++;
            }
        }
        if (found) {
            return true;
        }
        return false;
    }

    public final String getDescription() {
        return this.description;
    }

    public final MRZValidator getMrzValidator() {
        return this.mrzValidator;
    }

    /**
     * Returns the stored array itself, so writing to it changes later hasPageCaptureOption
     * results.
     */
    public final PageCaptureOption[] getPageCaptureOptions() {
        return this.pageCaptureOptions;
    }

    public final PageMetrics getPageMetrics() {
        return this.pageMetrics;
    }

    public final PageType getPageType() {
        return this.pageType;
    }

    public final QRCodeValidation getQRCodeValidation() {
        return this.qrCodeValidation;
    }

    static {
        // TD1 splits features across sides: the face is on the front, while the MRZ and QR code
        // are on the back, and only the back gets the ICAO validator.
        IDENTITY_CARD_TD1_FRONT = new PageCaptureConfiguration("Front of ICAO TD1 identity card", new PageCaptureOption[]{PageCaptureOption.HAS_FACE_IMAGE}, PageMetrics.ICAO_TD1, PageType.FRONT, null, QRCodeValidation.NO_VALIDATION);
        IDENTITY_CARD_TD1_BACK = new PageCaptureConfiguration("Back of ICAO TD1 identity card", new PageCaptureOption[]{PageCaptureOption.HAS_MRZ, PageCaptureOption.HAS_QR_CODE}, PageMetrics.ICAO_TD1, PageType.BACK, MRZValidator.ICAO, QRCodeValidation.NO_VALIDATION);
        IDENTITY_CARD_TD2_FRONT = new PageCaptureConfiguration("Front of ICAO TD2 identity card", new PageCaptureOption[]{PageCaptureOption.HAS_MRZ, PageCaptureOption.HAS_FACE_IMAGE}, PageMetrics.ICAO_TD2, PageType.FRONT, MRZValidator.ICAO, QRCodeValidation.NO_VALIDATION);
        // An empty option array makes hasPageCaptureOption false for every option; CNIS_BACK and
        // DRIVING_LICENCE_BACK are built the same way.
        IDENTITY_CARD_TD2_BACK = new PageCaptureConfiguration("Back of ICAO TD2 identity card", new PageCaptureOption[0], PageMetrics.ICAO_TD2, PageType.BACK, null, QRCodeValidation.NO_VALIDATION);
        PASSPORT_DATA_PAGE_FRONT = new PageCaptureConfiguration("Front of passport data page", new PageCaptureOption[]{PageCaptureOption.HAS_FACE_IMAGE, PageCaptureOption.HAS_MRZ}, PageMetrics.ICAO_TD3, PageType.FRONT, MRZValidator.ICAO, QRCodeValidation.NO_VALIDATION);
        PASSPORT_DATA_PAGE_BACK = new PageCaptureConfiguration("Back of passport data page", new PageCaptureOption[]{PageCaptureOption.HAS_QR_CODE}, PageMetrics.ICAO_TD3, PageType.BACK, null, QRCodeValidation.NO_VALIDATION);
        // Both visa formats use PageType.CUSTOM instead of FRONT or BACK, each with its own
        // metrics.
        MACHINE_READABLE_VISA_TYPE_A = new PageCaptureConfiguration("Machine Readable Visa format A", new PageCaptureOption[]{PageCaptureOption.HAS_MRZ, PageCaptureOption.HAS_FACE_IMAGE}, PageMetrics.ICAO_MRV_A, PageType.CUSTOM, MRZValidator.ICAO, QRCodeValidation.NO_VALIDATION);
        MACHINE_READABLE_VISA_TYPE_B = new PageCaptureConfiguration("Machine Readable Visa format B", new PageCaptureOption[]{PageCaptureOption.HAS_MRZ, PageCaptureOption.HAS_FACE_IMAGE}, PageMetrics.ICAO_MRV_B, PageType.CUSTOM, MRZValidator.ICAO, QRCodeValidation.NO_VALIDATION);
        // CNIS uses its own validator rather than ICAO.
        CNIS_FRONT = new PageCaptureConfiguration("Front of carte nationale d’identité sécurisée", new PageCaptureOption[]{PageCaptureOption.HAS_MRZ, PageCaptureOption.HAS_FACE_IMAGE}, PageMetrics.CNIS, PageType.FRONT, MRZValidator.CNIS, QRCodeValidation.NO_VALIDATION);
        CNIS_BACK = new PageCaptureConfiguration("Back of carte nationale d’identité sécurisée", new PageCaptureOption[0], PageMetrics.CNIS, PageType.BACK, null, QRCodeValidation.NO_VALIDATION);
        // Shares the EU_EDL metrics and the EDL validator with EU_DRIVING_LICENCE_FRONT but lists
        // only the face image, while the EU variant also lists the MRZ.
        DRIVING_LICENCE_FRONT = new PageCaptureConfiguration("Front of driving licence", new PageCaptureOption[]{PageCaptureOption.HAS_FACE_IMAGE}, PageMetrics.EU_EDL, PageType.FRONT, MRZValidator.EDL, QRCodeValidation.NO_VALIDATION);
        EU_DRIVING_LICENCE_FRONT = new PageCaptureConfiguration("Front of EU driving licence", new PageCaptureOption[]{PageCaptureOption.HAS_FACE_IMAGE, PageCaptureOption.HAS_MRZ}, PageMetrics.EU_EDL, PageType.FRONT, MRZValidator.EDL, QRCodeValidation.NO_VALIDATION);
        DRIVING_LICENCE_BACK = new PageCaptureConfiguration("Back of driving licence", new PageCaptureOption[0], PageMetrics.EU_EDL, PageType.BACK, null, QRCodeValidation.NO_VALIDATION);
    }
}
