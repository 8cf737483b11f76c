/*
 * Describes what an automatic document capture must achieve: a set of CaptureRequestOption flags,
 * an MRZ validation level, an optional delay before manual capture is allowed, and a readable
 * description. Three presets are built in the static initializer, and callers test flags through
 * hasCaptureOption. The options array is stored and returned as given, so any change to it shows
 * up in later hasCaptureOption calls.
 */
package nl.galtatia.ocr.vizcapture.api;

import androidx.annotation.Keep;

import kotlin.jvm.internal.DefaultConstructorMarker;

@Keep
public final class CaptureRequestConfiguration {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    public static final CaptureRequestConfiguration DEFAULT_AUTO;
    public static final CaptureRequestConfiguration ALLOW_MANUAL;
    public static final CaptureRequestConfiguration ACCESS_CONTROL;
    private final String description;
    private final CaptureRequestOption[] captureOptions;
    private final MRZValidation mrzValidation;
    /**
     * Null means no delay is configured, as in ACCESS_CONTROL; the other presets use 10000.
     */
    private final Long allowManualCaptureAfter;

    @Keep
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public static void getACCESS_CONTROL$annotations() {
        }

        public static void getALLOW_MANUAL$annotations() {
        }

        public static void getDEFAULT_AUTO$annotations() {
        }
    }

    static {
        // DEFAULT_AUTO and ALLOW_MANUAL carry the same options except
        // ALLOW_DISREGARDING_QR_CODE_REQUIREMENT, which only DEFAULT_AUTO has; both use FULL
        // validation and 10000.
        DEFAULT_AUTO = new CaptureRequestConfiguration("Automatic capture", new CaptureRequestOption[]{CaptureRequestOption.REQUIRE_NO_FINGER_ON_DOCUMENT, CaptureRequestOption.REQUIRE_NO_GLARE_ON_DOCUMENT, CaptureRequestOption.REQUIRE_SHARP_IMAGE, CaptureRequestOption.REQUIRE_MRZ, CaptureRequestOption.REQUIRE_FACE_IMAGE, CaptureRequestOption.ALLOW_LOWERING_QUALITY_REQUIREMENTS, CaptureRequestOption.ALLOW_DISREGARDING_MRZ_REQUIREMENT, CaptureRequestOption.ALLOW_DISREGARDING_FACE_IMAGE_REQUIREMENT, CaptureRequestOption.ALLOW_DISREGARDING_QR_CODE_REQUIREMENT}, MRZValidation.FULL, 10000L);
        ALLOW_MANUAL = new CaptureRequestConfiguration("Auto, manual fallback allowed", new CaptureRequestOption[]{CaptureRequestOption.REQUIRE_NO_FINGER_ON_DOCUMENT, CaptureRequestOption.REQUIRE_NO_GLARE_ON_DOCUMENT, CaptureRequestOption.REQUIRE_SHARP_IMAGE, CaptureRequestOption.REQUIRE_MRZ, CaptureRequestOption.REQUIRE_FACE_IMAGE, CaptureRequestOption.ALLOW_LOWERING_QUALITY_REQUIREMENTS, CaptureRequestOption.ALLOW_DISREGARDING_MRZ_REQUIREMENT, CaptureRequestOption.ALLOW_DISREGARDING_FACE_IMAGE_REQUIREMENT}, MRZValidation.FULL, 10000L);
        // Requires only an MRZ in fast capture mode, with ACCESS_CONTROL validation and no
        // manual-capture delay.
        ACCESS_CONTROL = new CaptureRequestConfiguration("Access control only", new CaptureRequestOption[]{CaptureRequestOption.REQUIRE_MRZ, CaptureRequestOption.FAST_CAPTURE_MODE}, MRZValidation.ACCESS_CONTROL, (Long) null);
    }

    public CaptureRequestConfiguration(String description, CaptureRequestOption[] captureOptions, MRZValidation mrzValidation, Long allowManualCaptureAfter) {
        this.description = description;
        this.captureOptions = captureOptions;
        this.mrzValidation = mrzValidation;
        this.allowManualCaptureAfter = allowManualCaptureAfter;
    }

    /**
     * Linear scan that compares by identity. found is reset to true on each pass and cleared only
     * when the index runs past the end. For ACCESS_CONTROL and FAST_CAPTURE_MODE the match is at
     * index 1, giving true; an empty array gives false.
     */
    public final boolean hasCaptureOption(CaptureRequestOption option) {
        boolean found;
        CaptureRequestOption[] options = this.captureOptions;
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

    public final Long getAllowManualCaptureAfter() {
        return this.allowManualCaptureAfter;
    }

    /**
     * Returns the stored array itself rather than a copy.
     */
    public final CaptureRequestOption[] getCaptureOptions() {
        return this.captureOptions;
    }

    public final String getDescription() {
        return this.description;
    }

    public final MRZValidation getMRZValidation() {
        return this.mrzValidation;
    }
}
