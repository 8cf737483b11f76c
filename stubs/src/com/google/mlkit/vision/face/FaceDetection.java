/*
 * Stand-in for ML Kit face detection (com.google.mlkit:face-detection), which Maven Central does
 * not serve. Only what the app calls: FaceDetection.getClient(options) gives a detector whose
 * process() finds no face in any image.
 */
package com.google.mlkit.vision.face;

public final class FaceDetection {

    private FaceDetection() {
    }

    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector(options);
    }
}
