/*
 * Records the face checks made on one camera frame: whether a face was found, centred and sharp,
 * whether the eyes are open, and the boxes of all faces seen.
 */
package app.mrz;

import kotlin.jvm.internal.DefaultConstructorMarker;
import document.trace.FaceBox;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Face detection result.
 *
 * Contains information about the face in the camera frame.
 */
public final class FaceDetectionResult {
    private final boolean faceFound;
    private final boolean faceCentered;
    private final boolean faceSharp;
    private final boolean eyesOpen;
    private final List<FaceBox> faceLocations;

    public FaceDetectionResult(boolean faceFound, boolean faceCentered, boolean faceSharp, boolean eyesOpen, List<FaceBox> faceLocations) {
        // faceLocations must not be null; the list is kept as passed, without copying.
        Intrinsics.checkNotNullParameter(faceLocations, "faceLocations");
        this.faceFound = faceFound;
        this.faceCentered = faceCentered;
        this.faceSharp = faceSharp;
        this.eyesOpen = eyesOpen;
        this.faceLocations = faceLocations;
    }

    /**
     * Mask bits 1, 2, 4 and 8 force the four flags to false, and bit 16 swaps in an empty list. A
     * null list is therefore accepted only with bit 16 set. Example: mask 17 gives faceFound false
     * and an empty list.
     */
    public FaceDetectionResult(boolean faceFound, boolean faceCentered, boolean faceSharp, boolean eyesOpen, List faceLocations, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? false : faceFound, (mask & 2) != 0 ? false : faceCentered, (mask & 4) != 0 ? false : faceSharp, ((mask & 8) != 0) ? false : eyesOpen, (mask & 16) != 0 ? CollectionsKt.<FaceBox>emptyList() : faceLocations);
    }

    public final List<FaceBox> getFaceLocations() {
        return faceLocations;
    }

    public final boolean isFaceFound() {
        return faceFound;
    }

    public final boolean isFaceCentered() {
        return faceCentered;
    }

    public final boolean isFaceSharp() {
        return faceSharp;
    }

    public final boolean isEyesOpen() {
        return eyesOpen;
    }
}
