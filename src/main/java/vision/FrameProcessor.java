package vision;

import android.graphics.Bitmap;

import com.jallelor.sdk.face.model.FaceFeature;

import analysis.FrameData;
import detection.Detection;

/** Judges face frames one by one and says what the user should change. */
public interface FrameProcessor {

    void onFrame(FrameData frameData);

    Detection.DetectionResult process(Bitmap frame, FaceFeature faceFeature) throws FrameException;

    void setHolding(boolean holding);

    String getHint();

    void setMinFaceSize(float size);

    double getCoverage();

    Bitmap getLastCrop();

    /** Told when a sampling run or a wait ends. */
    interface ResultListener {
        void onSamplingFinished(boolean success);

        void onWaitingFinished();
    }
}
