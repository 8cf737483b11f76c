/*
 * Immutable bundle of a capture result: the bitmap, several rectangles, page metrics, raw text, a
 * DetectionFrame config and the MRZ data. The constructor also derives a MachineReadableZone from
 * the MRZ data, using the bitmap as the face image.
 */
package app.mrz;

import android.graphics.Bitmap;
import android.graphics.Rect;

import kotlin.jvm.internal.Intrinsics;

import document.trace.DetectionFrame;

import java.util.List;

import nl.galtatia.ocr.engine.mrz.MachineReadableZone;
import nl.galtatia.ocr.vizcapture.api.PageMetrics;

public final class ScanResult {
    private final Rect previewRect;
    private final Rect mrzRect;
    private final Bitmap bitmap;
    /**
     * Derived in the constructor; null when no MrzData was given.
     */
    private final MachineReadableZone zone;
    private final Rect cropRect;
    private final List<PageMetrics> pageMetrics;
    private final String rawText;
    private final Rect faceRect;
    private final DetectionFrame config;
    private final MrzData mrz;

    public final Rect getPreviewRect() {
        return this.previewRect;
    }

    public final Rect getMrzRect() {
        return this.mrzRect;
    }

    public final Bitmap getBitmap() {
        return this.bitmap;
    }

    public final MachineReadableZone getZone() {
        return this.zone;
    }

    public final Rect getCropRect() {
        return this.cropRect;
    }

    public final List<PageMetrics> getPageMetrics() {
        return this.pageMetrics;
    }

    public final String getRawText() {
        return this.rawText;
    }

    public final Rect getFaceRect() {
        return faceRect;
    }

    public final DetectionFrame getConfig() {
        return this.config;
    }

    public ScanResult(List<PageMetrics> pageMetrics, Bitmap bitmap, Rect mrzRect, Rect cropRect, MrzData mrz, Rect faceRect, Rect previewRect, String rawText, DetectionFrame config) {
        super();
        // pageMetrics is the only argument that is null-checked; every other argument may be null.
        Intrinsics.checkNotNullParameter(pageMetrics, "pageMetrics");
        this.pageMetrics = pageMetrics;
        this.bitmap = bitmap;
        this.mrzRect = mrzRect;
        this.cropRect = cropRect;
        this.mrz = mrz;
        this.faceRect = faceRect;
        this.previewRect = previewRect;
        this.rawText = rawText;
        this.config = config;
        MachineReadableZone zoneTmp = null;
        // Built once here with the bitmap as the face image, so later reads of zone do not rebuild
        // it.
        if (mrz != null) {
            zoneTmp = mrz.buildZoneWithImage(this.bitmap);
        }
        this.zone = zoneTmp;
    }

    public final MrzData getMrz() {
        return mrz;
    }
}
