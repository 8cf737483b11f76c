package display;

import android.content.res.Resources;

/** The size of the screen the preview is shown on, in pixels. */
public final class ViewSize {

    private ViewSize() {
    }

    public static int getWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
