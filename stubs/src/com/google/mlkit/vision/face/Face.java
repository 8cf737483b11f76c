/*
 * Stand-in for ML Kit's Face (not served by Maven Central): a bounding box and landmarks by type.
 */
package com.google.mlkit.vision.face;

import android.graphics.Rect;
import android.util.SparseArray;

public final class Face {

    private final Rect boundingBox;
    private final SparseArray<FaceLandmark> landmarks;

    public Face(Rect boundingBox, SparseArray<FaceLandmark> landmarks) {
        this.boundingBox = boundingBox;
        this.landmarks = landmarks;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }

    public FaceLandmark getLandmark(int type) {
        return landmarks.get(type);
    }
}
