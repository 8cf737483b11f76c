/*
 * Accessibility delegate for result-page images. It reports the image node as not clickable but
 * adds the platform click action with a custom label taken from a string resource, so assistive
 * services present that label for the image.
 */
package app.resultpage.ui;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;

import kotlin.jvm.internal.Intrinsics;

import app.resources.ids.PageTypeStrings;

public final class ImageAccessibilityDelegate extends View.AccessibilityDelegate {
    final ImageView imageView;

    ImageAccessibilityDelegate(ImageView imageView2) {
        this.imageView = imageView2;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        Intrinsics.checkNotNullParameter(host, "host");
        Intrinsics.checkNotNullParameter(info, "info");
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setClickable(false);
        if (this.imageView.getContext() != null) {
            // Action id 16 is AccessibilityNodeInfo.ACTION_CLICK; the label is the
            // imageClickAction string resolved from the image's context.
            info.addAction(new AccessibilityNodeInfo.AccessibilityAction(16, this.imageView.getContext().getString(PageTypeStrings.imageClickAction)));
        }
    }
}
