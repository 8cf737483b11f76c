package nl.galtatia.ocr.vizcapture.api;

import androidx.annotation.Keep;

/**
 * MRZ check level applied by MRZValidator.isValid.
 */
@Keep
public enum MRZValidation {
    NO_VALIDATION,
    ACCESS_CONTROL,
    FULL
}
