package com.jallelor.sdk.face.model;

import android.graphics.RectF;

/** Stand-in for the JalleLor face SDK's detected face: its box in the frame and its size. */
public interface FaceFeature {

    /** The face's bounding box in frame pixels. */
    RectF getFaceBounds();

    /** The face's size relative to the frame (0 to 1). */
    Float getNormalizedSize();
}
