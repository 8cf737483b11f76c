/*
 * Carries the face rectangle, all face boxes, and the MRZ rectangle and text found in one frame;
 * only the list of face boxes must be non-null.
 */
package app.mrz;

import android.graphics.Rect;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import document.trace.FaceBox;
import java.util.List;
import kotlin.collections.CollectionsKt;

/**
 * Face and MRZ regions found in a frame.
 */
public final class FaceRegions {
    private final Rect faceRect;
    private final List<FaceBox> allFaceLocations;
    private final Rect mrzRect;
    private final String mrzText;

    public FaceRegions(Rect faceRect, List<FaceBox> allFaceLocations, Rect mrzRect, String mrzText) {
        this.faceRect = faceRect;
        Intrinsics.checkNotNullParameter(allFaceLocations, "allFaceLocations");
        this.allFaceLocations = allFaceLocations;
        this.mrzRect = mrzRect;
        this.mrzText = mrzText;
    }

    /**
     * Mask bits 1, 4 and 8 set faceRect, mrzRect and mrzText to null. Bit 2 replaces the list with
     * an empty one before the null check. Example: mask 13 keeps only the face box list.
     */
    public FaceRegions(Rect faceRect, List allFaceLocations, Rect mrzRect, String mrzText, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : faceRect,
                (mask & 2) != 0 ? CollectionsKt.emptyList() : allFaceLocations,
                (mask & 4) != 0 ? null : mrzRect,
                (mask & 8) != 0 ? null : mrzText);
    }

    public final Rect getMrzRect() {
        return mrzRect;
    }

    public final String getMrzText() {
        return mrzText;
    }

    public final Rect getFaceRect() {
        return faceRect;
    }

    public final List<FaceBox> getAllFaceLocations() {
        return allFaceLocations;
    }
}
