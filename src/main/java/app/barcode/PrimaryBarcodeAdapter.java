package app.barcode;

import android.graphics.Point;
import android.graphics.Rect;

import com.google.android.gms.internal.mlkit_vision_barcode.zzyb;
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource;

/**
 * Exposes an {@link zzyb} barcode through the {@link BarcodeSource} interface.
 */
public final class PrimaryBarcodeAdapter implements BarcodeSource {

    private final zzyb delegate;

    public PrimaryBarcodeAdapter(zzyb delegate) {
        this.delegate = delegate;
    }

    @Override
    public int getFormat() {
        return delegate.zza();
    }

    @Override
    public String getRawValue() {
        return delegate.zzm();
    }

    @Override
    public int getValueType() {
        return delegate.zzb();
    }

    // Bounding box of the corner points, or null when there are none.
    @Override
    public Rect getBoundingBox() {
        // This is the same array that getCornerPoints() returns, not a copy made here.
        Point[] points = delegate.zzo();
        if (points == null) {
            return null;
        }
        // For an empty array the loop never runs, so the Rect comes out with left and top at
        // MAX_VALUE and right and bottom at MIN_VALUE.
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        // For example, points (5,2) and (1,9) give Rect(1,2,5,9).
        for (Point p : points) {
            minX = Math.min(minX, p.x);
            minY = Math.min(minY, p.y);
            maxX = Math.max(maxX, p.x);
            maxY = Math.max(maxY, p.y);
        }
        return new Rect(minX, minY, maxX, maxY);
    }

    @Override
    public Point[] getCornerPoints() {
        return delegate.zzo();
    }
}
