/*
 * Holds the recognized machine-readable-zone text together with its bounds, per-line rectangles
 * and a rotation. It turns these into a MachineReadableZone, with or without a face image.
 */
package app.mrz;

import android.graphics.Bitmap;
import android.graphics.Rect;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import nl.galtatia.ocr.engine.mrz.MachineReadableZone;

import kotlin.collections.CollectionsKt;

public final class MrzData {
    private final String mrzString;
    private final Rect bounds;
    /**
     * Per-line lists of rectangles; never null, because the constructor substitutes an empty list.
     */
    private final List<List<Rect>> lineRects;
    private final int rotation;

    /**
     * Passes the stored string, line rectangles and rotation along with faceImage; bounds is not
     * forwarded.
     */
    public final MachineReadableZoneData buildZoneWithImage(Bitmap faceImage) {
        return new MachineReadableZoneData(this.mrzString, this.lineRects, faceImage, this.rotation);
    }

    /**
     * Same as buildZoneWithImage, but with a null image.
     */
    public final MachineReadableZone buildZone() {
        return new MachineReadableZoneData(this.mrzString, this.lineRects, null, this.rotation);
    }

    public final List<List<Rect>> getLineRects() {
        return this.lineRects;
    }

    public final Rect getBounds() {
        return bounds;
    }

    /**
     * Only the string is required; bounds may be null, and a null lineRects is replaced by
     * CollectionsKt.emptyList().
     */
    public MrzData(String machineReadableZoneString, Rect bounds, List<? extends List<Rect>> lineRects, int rotation) {
        super();
        Intrinsics.checkNotNullParameter(machineReadableZoneString, "machineReadableZoneString");
        this.mrzString = machineReadableZoneString;
        this.bounds = bounds;
        this.rotation = rotation;
        this.lineRects = (List)(lineRects != null ? lineRects : CollectionsKt.emptyList());
    }
}
