/*
 * Holds the outcome of one successful document capture. It keeps the captured image with the mode
 * and configuration used, detected features, quality criteria, the machine-readable zone and QR
 * code results, two timing values and a count of full-resolution attempts. All fields are set once
 * in the constructor and returned unchanged by the getters. extractFeature is the only method that
 * computes anything: it cuts a feature's area out of the stored image.
 */
package app.mrz;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

import kotlin.jvm.internal.Intrinsics;
import nl.galtatia.mrtd.model.CaptureMode;
import nl.galtatia.mrtd.model.Feature;
import nl.galtatia.mrtd.model.Features;
import nl.galtatia.mrtd.model.QualityCriteria;
import nl.galtatia.mrtd.model.Rect;
import nl.galtatia.ocr.engine.mrz.MachineReadableZone;
import nl.galtatia.ocr.vizcapture.api.CaptureResult;
import nl.galtatia.ocr.vizcapture.api.PageCaptureConfiguration;
import nl.galtatia.ocr.vizcapture.api.QRCodeResult;

/**
 * Result of successful image capture.
 *
 */
public final class CaptureResultImpl implements CaptureResult {
    private final CaptureMode captureMode;
    private final PageCaptureConfiguration pageCaptureConfiguration;
    private final Bitmap documentImage;
    private final Features features;
    private final QualityCriteria qualityCriteria;
    private final MachineReadableZone machineReadableZone;
    private final QRCodeResult qrCodeResult;
    /**
     * Nullable; the constructor accepts null for both timing values.
     */
    private final Long documentFirstSeenAfter;
    private final Long documentCapturedAfter;
    private final int numberOfFullResAttempts;

    /**
     * Only captureMode and documentImage are checked for null by Kotlin's Intrinsics. Every other
     * reference may be null, and callers of the getters must allow for that.
     */
    public CaptureResultImpl(
            CaptureMode captureMode,
            PageCaptureConfiguration pageCaptureConfiguration,
            Bitmap documentImage,
            Features features,
            QualityCriteria qualityCriteria,
            MachineReadableZone machineReadableZone,
            QRCodeResult qrCodeResult,
            Long documentFirstSeenAfter,
            Long documentCapturedAfter,
            int numberOfFullResAttempts
    ) {
        Intrinsics.checkNotNullParameter(captureMode, "captureMode");
        Intrinsics.checkNotNullParameter(documentImage, "documentImage");
        this.captureMode = captureMode;
        this.pageCaptureConfiguration = pageCaptureConfiguration;
        this.documentImage = documentImage;
        this.features = features;
        this.qualityCriteria = qualityCriteria;
        this.machineReadableZone = machineReadableZone;
        this.qrCodeResult = qrCodeResult;
        this.documentFirstSeenAfter = documentFirstSeenAfter;
        this.documentCapturedAfter = documentCapturedAfter;
        this.numberOfFullResAttempts = numberOfFullResAttempts;
    }

    @Override
    public CaptureMode getCaptureMode() {
        return captureMode;
    }

    @Override
    public Long getDocumentCapturedAfter() {
        return documentCapturedAfter;
    }

    @Override
    public Long getDocumentFirstSeenAfter() {
        return documentFirstSeenAfter;
    }

    @Override
    public Bitmap getDocumentImage() {
        return documentImage;
    }

    @Override
    public Features getFeatures() {
        return features;
    }

    @Override
    public MachineReadableZone getMachineReadableZone() {
        return machineReadableZone;
    }

    @Override
    public PageCaptureConfiguration getPageCaptureConfiguration() {
        return pageCaptureConfiguration;
    }

    @Override
    public QRCodeResult getQRCodeResult() {
        return qrCodeResult;
    }

    /**
     * Returns null when there is no feature, when it has no coordinates, or when its area lies
     * wholly outside the image. Otherwise it returns the area clipped to the image.
     */
    @Override
    @SuppressLint("CheckResult")
    public Bitmap extractFeature(Feature feature) {
        if (feature == null || feature.getCoordinates() == null) {
            return null;
        }

        Rect coordinates = feature.getCoordinates();
        Intrinsics.checkNotNullExpressionValue(coordinates, "coordinates");
        // Example: a 100x80 image and a feature at x 90, y 70, size 20x20 give rect
        // (90,70,110,90). intersect clips this in place to (90,70,100,80), yielding a 10x10
        // bitmap.
        android.graphics.Rect rect = toAndroidRect(coordinates);
        // Clip the feature area to the bounds of the document image
        if (!rect.intersect(0, 0, getDocumentImage().getWidth(), getDocumentImage().getHeight())) {
            return null;
        }

        // Uses the clipped rect; without clipping, createBitmap would throw for an area reaching
        // past the image edges.
        return Bitmap.createBitmap(getDocumentImage(),
                rect.left, rect.top, rect.width(), rect.height());
    }

    /**
     * Converts x, y, width and height into left, top, right and bottom. Example: x 10, y 20, width
     * 30, height 40 becomes (10, 20, 40, 60).
     */
    private android.graphics.Rect toAndroidRect(nl.galtatia.mrtd.model.Rect mrtdRect) {
        return new android.graphics.Rect(
                mrtdRect.getX(), mrtdRect.getY(), mrtdRect.getX() + mrtdRect.getWidth(), mrtdRect.getY() + mrtdRect.getHeight());
    }

    @Override
    public QualityCriteria getQualityCriteria() {
        return qualityCriteria;
    }

    @Override
    public int getNumberOfFullResAttempts() {
        return numberOfFullResAttempts;
    }


}
