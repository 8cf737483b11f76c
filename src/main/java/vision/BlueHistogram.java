/*
 * Counts pixels per blue value 0 to 255 and answers percentile queries from the running total; on
 * the grayscale crops it is given, blue is the brightness.
 */
package vision;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BlueHistogram {
    private final int[] histogram = new int[256];
    private final int pixelCount;

    public BlueHistogram(Bitmap image) {
        int computed_height = image.getWidth() * image.getHeight();
        pixelCount = computed_height;
        int[] pixels = new int[computed_height];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        for (int pixel : pixels) {
            int b = Color.blue(pixel);
            histogram[b]++;
        }
    }

    public int percentile(double percentile) {
        int count = 0;
        // The first level whose running count exceeds the border is returned; e.g. 100 pixels at
        // 0.9 gives border 90, the level of the 91st darkest pixel.
        int border = (int) (pixelCount * percentile);
        for (int i = 0; i < histogram.length; i++) {
            count += histogram[i];
            if (count > border) {
                return i;
            }
        }
        // Reached when the border is at least pixelCount, such as percentile 1.0 or an empty
        // image.
        return -1;
    }
}
