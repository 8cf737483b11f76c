package app.barcode2;

import android.graphics.Point;
import android.graphics.Rect;

import p2.ae;

/**
 * Exposes an {@link ae} barcode through the {@link r4.a_2} interface.
 */
public final class PrimaryBarcodeAdapter implements r4.a_2 {

    private final ae delegate;

    public PrimaryBarcodeAdapter(ae delegate) {
        this.delegate = delegate;
    }

    @Override
    public int getFormat() {
        return delegate.f();
    }

    @Override
    public String b() {
        return delegate.j();
    }

    @Override
    public int c() {
        return delegate.i();
    }

    // Bounding box of the corner points, or null when there are none.
    @Override
    public Rect a() {
        // This is the same array that d() returns, not a copy made here.
        Point[] points = delegate.l();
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
    public Point[] d() {
        return delegate.l();
    }
}
