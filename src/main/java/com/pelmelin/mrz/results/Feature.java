/*
 * Outcome of one document feature: whether it was required, whether its check passed, failed or
 * was degraded, and an image. All three are fixed at construction and returned unchanged.
 */
package com.pelmelin.mrz.results;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

@Keep
public class Feature {

    @Keep
    public enum Result {
        PASSED,
        FAILED,
        DEGRADED,
    }

    private final boolean required;
    private final Result result;
    private final Bitmap image;

    /**
     * Nothing is checked, so result and image may be null.
     */
    public Feature(boolean required, Result result, Bitmap image) {
        this.required = required;
        this.result = result;
        this.image = image;
    }

    public Bitmap getImage() {
        return image;
    }

    public Result getResult() {
        return result;
    }

    public boolean isRequired() {
        return required;
    }

}
