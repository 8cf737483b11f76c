/*
 * Immutable pairing of a QR code's text value with its validation outcome; the constructor throws
 * NullPointerException if either one is null.
 */
package nl.galtatia.ocr.vizcapture.api;

import androidx.annotation.Keep;

import kotlin.jvm.internal.Intrinsics;

@Keep
public final class QRCodeResult {
    private final QRCodeValidation validation;
    private final String value;

    public QRCodeResult(QRCodeValidation validation, String value) {
        Intrinsics.checkNotNullParameter(validation, "validation");
        Intrinsics.checkNotNullParameter(value, "value");
        this.validation = validation;
        this.value = value;
    }

    public final QRCodeValidation getValidation() {
        return this.validation;
    }

    public final String getValue() {
        return this.value;
    }
}
