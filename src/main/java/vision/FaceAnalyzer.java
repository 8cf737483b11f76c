package vision;

import android.content.Context;

import java.util.HashMap;

import analysis.FaceOptions;
import analysis.FrameData;

/**
 * Judges the face that FaceFrameProcessor hands it: brightness from the blue histogram of the
 * face crop, distance from the face's normalized size, and how long a wait or sampling run has
 * lasted.
 */
public class FaceAnalyzer {
    /** Median blue value above which the face counts as overexposed. */
    private static final int MAX_MEDIAN_BLUE = 220;
    /** Normalized face size above which the face is too close. */
    private static final float MAX_FACE_SIZE = 0.8f;
    /** A wait for a face ends after this many milliseconds. */
    private static final long WAIT_TIMEOUT_MILLIS = 3000;
    /** A sampling run ends after this many milliseconds. */
    private static final long SAMPLING_TIMEOUT_MILLIS = 5000;

    private Float faceSize;
    private BlueHistogram histogram;
    private float minFaceSize;
    private String hint;

    public FaceAnalyzer(Context context, DetectorSettings settings, FaceOptions faceOptions) {
    }

    public void onFrame(FrameData frameData) {
    }

    public void setFaceSize(Float faceSize) {
        this.faceSize = faceSize;
    }

    public void setHistogram(BlueHistogram histogram) {
        this.histogram = histogram;
    }

    public void setMinFaceSize(float minFaceSize) {
        this.minFaceSize = minFaceSize;
    }

    /** Brightness and size of the current face, and the hint for the first failing check. */
    public MetricMap computeMetrics(boolean camera1) {
        MetricMap map = new MetricMap(new HashMap<>());
        if (histogram != null) {
            map.putValue("brightness", (double) histogram.percentile(0.5));
        }
        if (faceSize != null) {
            map.putValue("size", (double) faceSize);
        }
        hint = isTooBright() ? "too_bright" : isTooFar() ? "too_far" : isTooClose() ? "too_close" : null;
        return map;
    }

    public boolean isTooBright() {
        return histogram != null && histogram.percentile(0.5) > MAX_MEDIAN_BLUE;
    }

    public boolean isTooFar() {
        return faceSize != null && faceSize < minFaceSize;
    }

    public boolean isTooClose() {
        return faceSize != null && faceSize > MAX_FACE_SIZE;
    }

    public boolean isStale(long dt) throws FrameException {
        return dt > WAIT_TIMEOUT_MILLIS;
    }

    public boolean isTimedOut(long dt) throws FrameException {
        return dt > SAMPLING_TIMEOUT_MILLIS;
    }

    public void reset() {
        faceSize = null;
        histogram = null;
        hint = null;
    }

    public String getHint() {
        return hint;
    }

    /** The share of the frame the face covers: its normalized size, 0 without a face. */
    public double getCoverage() {
        return faceSize == null ? 0.0 : faceSize;
    }
}
