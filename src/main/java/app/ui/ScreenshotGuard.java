package app.ui;

import android.view.Window;
import android.view.WindowManager;

import com.pelmelin.core.flows.base.Flow;

/**
 * Toggle FLAG_SECURE on the Window based on whether the active flow allows screenshots.
 */
public final class ScreenshotGuard {

	public static final void applySecureFlag(Window window, Flow flow) {
		// A null flow keeps screenshots blocked; only an explicit allow clears the flag.
		if (flow != null && flow.shouldAllowScreenshots()) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
		} else {
			window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		}
	}
}
