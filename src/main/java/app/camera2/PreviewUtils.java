/*
 * Helpers for preview output: a centered crop with the camera's aspect ratio, and two conversions
 * on packed Android color ints, which ignore alpha.
 */
package app.camera2;

import android.graphics.Color;

import com.jallelor.sdk.cameray.Orientation;
import com.jallelor.sdk.cameray.try_;

import app.gl.ViewportBounds;

public class PreviewUtils {
    // Largest area with the camera's aspect ratio that fits in the preview, centered in it
    public static ViewportBounds computeCenterCrop(try_ rw, int previewWidth, int previewHeight, Orientation o) {
        int width;
        int height;
        // Landscape swaps the camera width and height so the ratio follows the screen orientation.
        if (o.isPortrait()) {
            width = rw.new__2().if__2().getWidth();
            height = rw.new__2().if__2().getHeight();
        } else {
            width = rw.new__2().if__2().getHeight();
            height = rw.new__2().if__2().getWidth();
        }
        int w = Math.abs(previewWidth);
        int h = Math.abs(previewHeight);
        double ratio = ((double) height) / ((double) width);
        int cropHeight = (int) (((double) w) * ratio);
        int cropWidth;
        // Example: preview 1080x1920 with a 3:4 camera gives cropHeight 1440, which fits, so the
        // crop is 1080x1440 with a y offset of 240.
        if (h > cropHeight) {
            cropWidth = w;
        } else {
            cropWidth = (int) (((double) h) / ratio);
            cropHeight = h;
        }
        return new ViewportBounds(cropWidth, cropHeight, (w - cropWidth) / 2, (h - cropHeight) / 2);
    }

    public static float[] colorToNormalizedRgb(int color) {
        // Scales each channel from 0..255 to 0..1.
        return new float[]{Color.red(color) / 255.0f, Color.green(color) / 255.0f, Color.blue(color) / 255.0f};
    }

    public static int shiftColorComponents(int color) {
        // Adds 153 to each channel modulo 255, e.g. red 200 becomes 98.
        return Color.rgb((Color.red(color) + 153) % 255, (Color.green(color) + 153) % 255, (Color.blue(color) + 153) % 255);
    }
}
