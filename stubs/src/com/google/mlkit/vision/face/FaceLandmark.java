/*
 * Stand-in for ML Kit's FaceLandmark (not served by Maven Central): a landmark's position; the
 * two eye types the app asks for.
 */
package com.google.mlkit.vision.face;

import android.graphics.PointF;

public final class FaceLandmark {

    public static final int LEFT_EYE = 4;
    public static final int RIGHT_EYE = 10;

    private final PointF position;

    public FaceLandmark(PointF position) {
        this.position = position;
    }

    public PointF getPosition() {
        return position;
    }
}
