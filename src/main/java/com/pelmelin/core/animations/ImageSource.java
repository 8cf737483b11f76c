/*
 * Holds a single image choice, either a Drawable or a resource id, and applies it to an ImageView.
 */
package com.pelmelin.core.animations;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public final class ImageSource {
    private Drawable drawable;
    private int resourceId;

    public final void applyTo(ImageView imageView) {
        // The two setters clear each other, so a set drawable wins. Otherwise the resource id is
        // applied, which is 0 if nothing was ever set.
        Drawable drawable = this.drawable;
        if (drawable != null) {
            imageView.setImageDrawable(drawable);
        } else {
            imageView.setImageResource(this.resourceId);
        }
    }

    public final void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        this.resourceId = 0;
    }

    public final void setResourceId(int resourceId) {
        this.resourceId = resourceId;
        this.drawable = null;
    }
}
