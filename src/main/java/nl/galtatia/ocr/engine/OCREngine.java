package nl.galtatia.ocr.engine;

import androidx.annotation.Keep;

/**
 * The OCR engine's identity for analytics: its version names (the SDK's release, as the other
 * SDK parts report it) and its diligence setting.
 */
@Keep
public final class OCREngine {

    private OCREngine() {
    }

    public static String getCoreVersionName() {
        return "4.88.1";
    }

    public static String getVersionName() {
        return "4.88.1";
    }

    /** How hard the engine tries on a frame; its value is what the OCR configuration log records. */
    public interface Diligence {
        int getValue();
    }
}
