/*
 * Sets FLAG_SECURE on an Android window, which stops screenshots and non-secure displays from
 * showing its contents.
 */
package passport;

import android.view.Window;

public class ScreenSecurity {

    public static void secureWindow(Window window) {
        if (window == null) {
            throw new IllegalStateException("Unable to set WindowManager.LayoutParams.FLAG_SECURE!");
        }
        int flagSecure = android.view.WindowManager.LayoutParams.FLAG_SECURE;
        // Passing the flag as both value and mask sets only that bit and leaves the window's other
        // flags as they were.
        window.setFlags(flagSecure, flagSecure);
    }

}
