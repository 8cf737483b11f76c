/*
 * Adapts a zzu barcode to BarcodeSource by reading its fields directly, with no copying or
 * caching; the bounding box is recomputed on each call from the corner points in zze, the same
 * array getCornerPoints returns.
 */
package app.barcode;

import android.graphics.Point;
import android.graphics.Rect;

import com.google.android.gms.internal.mlkit_vision_barcode.zzu;
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource;

/**
 * Exposes a {@link zzu} barcode through the {@link BarcodeSource} interface.
 */
public final class SecondaryBarcodeAdapter implements BarcodeSource {

    private final zzu delegate;

    public SecondaryBarcodeAdapter(zzu delegate) {
        this.delegate = delegate;
    }

    @Override
    public int getFormat() {
        return delegate.zza;
    }

    @Override
    public String getRawValue() {
        return delegate.zzb;
    }

    @Override
    public int getValueType() {
        return delegate.zzd;
    }

    /**
     * Bounding box of the corner points, or null when there are none.
     */
    @Override
    public Rect getBoundingBox() {
        zzu d = delegate;
        if (d.zze != null) {
            // The names do not match the axes: min gathers the smallest x, maxX the largest x,
            // minX the smallest y and max the largest y, giving Rect(left, top, right, bottom);
            // corners (2,5) and (8,1) give Rect(2, 1, 8, 5).
            int max = Integer.MIN_VALUE;
            int min = Integer.MAX_VALUE;
            int minX = Integer.MAX_VALUE;
            int maxX = Integer.MIN_VALUE;
            for (int i = 0; i < d.zze.length; i++) {
                min = Math.min(min, d.zze[i].x);
                maxX = Math.max(maxX, d.zze[i].x);
                minX = Math.min(minX, d.zze[i].y);
                max = Math.max(max, d.zze[i].y);
            }
            return new Rect(min, minX, maxX, max);
        }
        return null;
    }

    @Override
    public Point[] getCornerPoints() {
        return delegate.zze;
    }
}
