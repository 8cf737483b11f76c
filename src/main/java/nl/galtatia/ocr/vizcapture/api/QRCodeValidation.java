package nl.galtatia.ocr.vizcapture.api;

import androidx.annotation.Keep;

/**
 * How a QR code read from a page is validated.
 */
@Keep
public enum QRCodeValidation {
    NO_VALIDATION,
    DUTCH_BSN
}
