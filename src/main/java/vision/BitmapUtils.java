/*
 * Helpers for reading the physical screen size and for cutting a grayscale region out of a bitmap;
 * the face processor uses the crop to build a brightness histogram of the face.
 */
package vision;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.DisplayMetrics;

public class BitmapUtils {
    /**
     * Physical screen area in mm^2 (width * height).
     */
    static double screenAreaMm() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        // Pixels divided by dots per inch gives inches, and 25.4 converts to millimetres; e.g.
        // 1080 px at 420 dpi is about 2.57 in, or 65.3 mm.
        double x = (dm.widthPixels / dm.xdpi) * 25.4;
        double y = (dm.heightPixels / dm.ydpi) * 25.4;
        return x * y;
    }

    public static Bitmap cropToGrayscale(Bitmap bmpOriginal, int x, int y, int width, int height) {
        // Size is clamped only to the source's full dimensions, not to what remains past the x/y
        // offset, so any area beyond the source edge stays transparent.
        int actualWidth = Math.min(width, bmpOriginal.getWidth());
        int actualHeight = Math.min(height, bmpOriginal.getHeight());
        Bitmap bmpGrayscale = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        if (bmpGrayscale == null) {
            return null;
        }
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix(new float[]{
                0.2126f, 0.7152f, 0.0722f, 0, 0,
                0.2126f, 0.7152f, 0.0722f, 0, 0,
                0.2126f, 0.7152f, 0.0722f, 0, 0,
                0, 0, 0, 0, 1, 0,
        });
        // Zero saturation makes the filter output gray, with equal red, green and blue in each
        // pixel.
        cm.setSaturation(0);
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        // Drawing at (-x, -y) shifts the source so that pixel (x, y) lands at the crop's origin.
        c.drawBitmap(bmpOriginal, -x, -y, paint);
        return bmpGrayscale;
    }

}
