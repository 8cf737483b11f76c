package app.barcode2;

import android.graphics.Point;
import android.graphics.Rect;

import p2.we;

/**
 * Exposes a {@link we} barcode through the {@link r4.a_2} interface.
 */
public final class SecondaryBarcodeAdapter implements r4.a_2 {

    private final we delegate;

    public SecondaryBarcodeAdapter(we delegate) {
        this.delegate = delegate;
    }

    @Override
    public int getFormat() {
        return delegate.a;
    }

    @Override
    public String b() {
        return delegate.b;
    }

    @Override
    public int c() {
        return delegate.d;
    }

    /**
     * Bounding box of the corner points, or null when there are none.
     */
    @Override
    public Rect a() {
        we d = delegate;
        if (d.e != null) {
            // min holds the smallest x, minX the smallest y, maxX the largest x and max the
            // largest y.
            int max = Integer.MIN_VALUE;
            int min = Integer.MAX_VALUE;
            int minX = Integer.MAX_VALUE;
            int maxX = Integer.MIN_VALUE;
            for (int i = 0; i < d.e.length; i++) {
                min = Math.min(min, d.e[i].x);
                maxX = Math.max(maxX, d.e[i].x);
                minX = Math.min(minX, d.e[i].y);
                max = Math.max(max, d.e[i].y);
            }
            // The order is left, top, right, bottom. For example, (5,2) and (1,9) give
            // Rect(1,2,5,9). An empty array leaves MAX_VALUE in left and top and MIN_VALUE in
            // right and bottom.
            return new Rect(min, minX, maxX, max);
        }
        return null;
    }

    @Override
    public Point[] d() {
        return delegate.e;
    }
}
