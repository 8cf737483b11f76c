/*
 * Turns a camera frame and an optional detected face into a status and a metric map: the face box
 * is trimmed, cropped to grayscale, and its brightness histogram and normalized size are handed to
 * the analyzer, whose metrics are then tagged with the camera type. For CAMERA1 it also runs a
 * two-phase cycle driven by setHolding: while holding it samples frames and reports when sampling
 * ends, otherwise it only reports when waiting ends, timing both from the last setHolding call.
 * Raw frames reach the analyzer separately through onFrame.
 */
package vision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.jallelor.sdk.cameray.const_;
import com.jallelor.sdk.cameray.try_;
import com.jallelor.sdk.face.model.FaceFeature;

import java.util.Objects;

import detection.Detection;
import detection.FaceStatus;

public class FaceFrameProcessor implements FrameProcessor {
    private final FaceAnalyzer analyzer;
    private final const_ cameraType;
    private final FrameProcessor.ResultListener listener;
    private Bitmap lastCrop;
    /**
     * Only setHolding on CAMERA1 switches sampling; timedOut carries a sampling timeout into the
     * next waiting frame so that waiting finishes at once.
     */
    private boolean sampling = false;
    private boolean timedOut = false;
    private long lastChangeMillis = 0;

    public FaceFrameProcessor(Context context, try_ cameray, DetectorSettings settings, final FrameProcessor.ResultListener listener, analysis.FaceOptions faceOptions) {
        this.analyzer = new FaceAnalyzer(context, settings, faceOptions);
        this.cameraType = cameray.if__2();
        this.listener = listener;
        Objects.toString(cameray.if__2());
    }

    @Override
    public void onFrame(analysis.FrameData frameData) {
        analyzer.onFrame(frameData);
    }

    public Detection.DetectionResult processCamera1(Bitmap frame, FaceFeature faceFeature) throws FrameException {
        // Time spent in the current sampling or waiting phase, counted from the last setHolding.
        long dt = System.currentTimeMillis() - lastChangeMillis;
        Detection.DetectionResult result = null;
        if (sampling) {
            result = processFrame(frame, faceFeature);
            // While sampling, notify when the face is lost or the analyzer times out
            if (faceFeature == null) {
                listener.onSamplingFinished(false);
            } else if (isTimedOut(dt)) {
                timedOut = true;
                listener.onSamplingFinished(false);
            }
        } else if (faceFeature != null || timedOut || isStale(dt)) {
            timedOut = false;
            // While waiting, notify when a face is present or the wait has expired
            listener.onWaitingFinished();
        }
        return result;
    }

    public Detection.DetectionResult processFrame(Bitmap frame, FaceFeature faceFeature) throws FrameException {
        if (faceFeature == null) {
            // Clearing the face size and histogram keeps the metrics from reusing the previous
            // face's data.
            analyzer.setFaceSize(null);
            analyzer.setHistogram(null);
            lastCrop = null;
        } else {
            RectF bounds = faceFeature.getFaceBounds();
            // Trims 30% of the width from each side and 20% of the height from top and bottom;
            // e.g. a 200 by 300 box gives margins of 60 and 60, so an 80 by 180 crop at (left+60,
            // top+60).
            double scale = 0.6;
            float width = bounds.right - bounds.left;
            int margin = (int) (width * scale / 2.0D);
            float height = bounds.bottom - bounds.top;
            int marginHeight = (int) (height * 0.4D / 2.0D);
            lastCrop = BitmapUtils.cropToGrayscale(frame, (int) bounds.left + margin, (int) bounds.top + marginHeight, (int) width - margin * 2, (int) height - marginHeight * 2);
            BlueHistogram blueHistogram = new BlueHistogram(lastCrop);
            analyzer.setFaceSize(faceFeature.getNormalizedSize());
            analyzer.setHistogram(blueHistogram);
        }
        MetricMap map = analyzer.computeMetrics(isCamera1());
        addCameraInfo(map);
        // Checks run in priority order: no face, too bright, too far, too close; only the first
        // match is reported, otherwise READY.
        FaceStatus faceState = FaceStatus.READY;
        if (faceFeature == null) faceState = FaceStatus.NO_FACE;
        else if (analyzer.isTooBright())
            faceState = FaceStatus.TOO_BRIGHT;
        else if (analyzer.isTooFar())
            faceState = FaceStatus.TOO_FAR;
        else if (analyzer.isTooClose())
            faceState = FaceStatus.TOO_CLOSE;
        return new Detection.DetectionResult(faceState, map);
    }

    @Override
    public void setHolding(boolean holding) {
        // For other camera types holding changes are ignored, so process never takes the sampling
        // path for them.
        if (isCamera1()) {
            sampling = holding;
            lastChangeMillis = System.currentTimeMillis();
            if (holding) {
                // The analyzer is reset only when sampling starts, so each sampling phase begins
                // fresh.
                resetAnalyzer();
            }
        }
    }

    @Override
    public String getHint() {
        return analyzer.getHint();
    }

    private boolean isStale(long dt) throws FrameException {
        return analyzer.isStale(dt);
    }

    private boolean isTimedOut(long dt) throws FrameException {
        return analyzer.isTimedOut(dt);
    }

    private boolean isCamera1() {
        return this.cameraType == const_.CAMERA1;
    }

    private void resetAnalyzer() {
        analyzer.reset();
    }

    @Override
    public void setMinFaceSize(float size) {
        analyzer.setMinFaceSize(size);
    }

    @Override
    public Detection.DetectionResult process(Bitmap frame, FaceFeature faceFeature) throws FrameException {
        if (isCamera1()) {
            return processCamera1(frame, faceFeature);
        } else {
            return processFrame(frame, faceFeature);
        }
    }

    public synchronized void addCameraInfo(MetricMap map) {
        // Key ld records the camera type: 0.0 for CAMERA1, 1.0 for any other.
        map.putValue("ld", this.cameraType == const_.CAMERA1 ? 0.0 : 1.0);
    }

    @Override
    public final double getCoverage() {
        return analyzer.getCoverage();
    }

    @Override
    public Bitmap getLastCrop() {
        // Null when the last processed frame had no face.
        return lastCrop;
    }
}
