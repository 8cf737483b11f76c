/*
 * Holds one camera frame's analysis outputs as final fields: border match, FaceDetectionResult,
 * FrameQuality, MrzData, an MRZ orientation flag, a DetectionFrame and a timestamp. The
 * constructor stores each argument as given, with no null or consistency checks, and each getter
 * returns the stored reference unchanged, so any object field is null when the caller passed null.
 */
package app.camera;

import app.mrz.FaceDetectionResult;
import app.mrz.MrzData;
import document.trace.DetectionFrame;

public final class FrameResult {
   private final BorderMatchResult documentResult;
   private final FaceDetectionResult faceQRCodeResult;
   private final long timestamp;
   /**
    * Whether the MRZ was found in the page turned 180 degrees. Kept apart from documentResult; the
    * constructor takes it as given, with no check against the other results.
    */
   private final boolean mrzUpsideDown;
   private final FrameQuality faceResult;
   private final MrzData ocrResult;
   private final DetectionFrame vizTraceFrame;

   /**
    * The parameter order differs from the field order: mrzUpsideDown comes fifth, between
    * ocrResult and vizTraceFrame, and faceQRCodeResult comes last, so positional callers must
    * follow this signature.
    */
   public FrameResult(long timestamp, BorderMatchResult documentResult, FrameQuality faceResult, MrzData ocrResult, boolean mrzUpsideDown, DetectionFrame vizTraceFrame, FaceDetectionResult faceQRCodeResult) {
      this.timestamp = timestamp;
      this.documentResult = documentResult;
      this.faceResult = faceResult;
      this.ocrResult = ocrResult;
      this.mrzUpsideDown = mrzUpsideDown;
      this.vizTraceFrame = vizTraceFrame;
      this.faceQRCodeResult = faceQRCodeResult;
   }

   public final BorderMatchResult getDocumentResult() {
      return this.documentResult;
   }

   public final FaceDetectionResult getFaceQRCodeResult() {
      return this.faceQRCodeResult;
   }

   public final long getTimestamp() {
      return this.timestamp;
   }

   public final boolean isMrzUpsideDown() {
      return this.mrzUpsideDown;
   }

   public final FrameQuality getFaceResult() {
      return this.faceResult;
   }

   public final DetectionFrame getVizTraceFrame() {
      return this.vizTraceFrame;
   }

   public final MrzData getOcrResult() {
      return this.ocrResult;
   }
}
