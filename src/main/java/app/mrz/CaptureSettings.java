/*
 * Bundles the switches and timing values for a capture session: seven feature flags, five optional
 * Long values and the MRZ validation mode. The first constructor stores everything as given. The
 * second fills defaults chosen by a bit mask, then delegates to the first. The getters only return
 * the stored values.
 */
package app.mrz;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import nl.galtatia.ocr.vizcapture.api.MRZValidation;

public final class CaptureSettings {

    private final boolean autoCapture;
    private final boolean flashEnabled;
    private final boolean faceDetectionEnabled;
    private final boolean qrCodeEnabled;
    private final boolean mrzEnabled;
    private final boolean barcodeEnabled;
    private final boolean fullPageOnly;
    /**
     * The five Long values may be null; nothing here checks or interprets them.
     */
    private final Long documentFirstSeenAfter;
    private final Long documentCapturedAfter;
    private final Long firstSeenTimeout;
    private final Long captureTimeout;
    private final Long fullResTimeout;

    /**
     * Never null, because the first constructor rejects null.
     */
    private final MRZValidation mrzValidation;

    public CaptureSettings(boolean autoCapture, boolean flashEnabled,
                           boolean faceDetectionEnabled, boolean qrCodeEnabled, boolean mrzEnabled,
                           boolean barcodeEnabled, boolean fullPageOnly, Long documentFirstSeenAfter,
                           Long documentCapturedAfter, Long firstSeenTimeout,
                           Long captureTimeout, Long fullResTimeout, MRZValidation mrzValidation) {
        // Runs after any default substitution, so the second constructor may pass a null
        // mrzValidation as long as mask bit 4096 is set.
        Intrinsics.checkNotNullParameter(mrzValidation, "mrzValidation");
        this.autoCapture = autoCapture;
        this.flashEnabled = flashEnabled;
        this.faceDetectionEnabled = faceDetectionEnabled;
        this.qrCodeEnabled = qrCodeEnabled;
        this.mrzEnabled = mrzEnabled;
        this.barcodeEnabled = barcodeEnabled;
        this.fullPageOnly = fullPageOnly;
        this.documentFirstSeenAfter = documentFirstSeenAfter;
        this.documentCapturedAfter = documentCapturedAfter;
        this.firstSeenTimeout = firstSeenTimeout;
        this.captureTimeout = captureTimeout;
        this.fullResTimeout = fullResTimeout;
        this.mrzValidation = mrzValidation;
    }

    /**
     * Each mask bit replaces one argument with a default, in parameter order. Bits 1 to 64 force
     * the seven booleans to false, bits 128 to 2048 force the Long values to null, and bit 4096
     * selects MRZValidation.NO_VALIDATION. Example: mask 4097 makes autoCapture false and uses
     * NO_VALIDATION, keeping all other arguments. The marker argument is never read.
     */
    public CaptureSettings(boolean autoCapture, boolean flashEnabled,
                           boolean faceDetectionEnabled, boolean qrCodeEnabled, boolean mrzEnabled,
                           boolean barcodeEnabled, boolean fullPageOnly, Long documentFirstSeenAfter,
                           Long documentCapturedAfter, Long firstSeenTimeout,
                           Long captureTimeout, Long fullResTimeout, MRZValidation mrzValidation,
                           int mask, DefaultConstructorMarker constructor) {
        // Arguments whose bit is clear pass through unchanged, so a mask of 0 behaves like the
        // first constructor.
        this(((mask & 1) != 0 ? false : autoCapture), ((mask & 2) != 0 ? false : flashEnabled),
                ((mask & 4) != 0 ? false : faceDetectionEnabled), ((mask & 8) != 0 ? false : qrCodeEnabled),
                ((mask & 16) != 0 ? false : mrzEnabled), ((mask & 32) != 0 ? false : barcodeEnabled),
                (mask & 64) != 0 ? false : fullPageOnly, ((mask & 128) != 0 ? null : documentFirstSeenAfter),
                ((mask & 256) != 0 ? null : documentCapturedAfter), ((mask & 512) != 0 ? null : firstSeenTimeout),
                ((mask & 1024) != 0 ? null : captureTimeout), ((mask & 2048) != 0 ? null : fullResTimeout),
                ((mask & 4096) != 0 ? MRZValidation.NO_VALIDATION : mrzValidation));
    }

    /**
     * Null when no value was given, including when mask bit 512 was set.
     */
    public final Long getFirstSeenTimeout() {
        return firstSeenTimeout;
    }

    public final Long getCaptureTimeout() {
        return captureTimeout;
    }

    public final Long getFullResTimeout() {
        return fullResTimeout;
    }

    public final boolean isAutoCapture() {
        return autoCapture;
    }

    public final MRZValidation getMrzValidation() {
        return mrzValidation;
    }

    public final Long getDocumentFirstSeenAfter() {
        return documentFirstSeenAfter;
    }

    public final Long getDocumentCapturedAfter() {
        return documentCapturedAfter;
    }

    public final boolean isFullPageOnly() {
        return fullPageOnly;
    }

    public final boolean isMrzEnabled() {
        return mrzEnabled;
    }

    public final boolean isFaceDetectionEnabled() {
        return faceDetectionEnabled;
    }

    public final boolean isFlashEnabled() {
        return flashEnabled;
    }

    public final boolean isBarcodeEnabled() { return barcodeEnabled; }

    public final boolean isQrCodeEnabled() { return qrCodeEnabled; }

}
