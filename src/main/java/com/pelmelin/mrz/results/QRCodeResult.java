/*
 * Holds a decoded QR code value together with the validation applied to it, either NO_VALIDATION
 * or DUTCH_BSN. Both are fixed at construction.
 */
package com.pelmelin.mrz.results;

import androidx.annotation.Keep;

@Keep
public class QRCodeResult {
    public enum ValidationType {
        NO_VALIDATION,
        DUTCH_BSN
    }

    private final ValidationType validation;
    private final String value;

    /**
     * Takes the value first and the validation type second, the reverse of the field order.
     */
    public QRCodeResult(
            String value,
            ValidationType validation
    ) {
        this.value = value;
        this.validation = validation;
    }

    public ValidationType getValidation() {
        return validation;
    }

    public String getValue() {
        return value;
    }
}
