package nl.galtatia.ocr.vizcapture.api;

import androidx.annotation.Keep;

/**
 * The first quality problem found in the current frame, reported through VisualDocumentCaptureCallback.captureStatusUpdated.
 */
@Keep
public enum QualityAssessment {
    TOO_FAR_FROM_CAMERA,
    FINGER_ON_DOCUMENT,
    GLARE_ON_DOCUMENT,
    OUT_OF_FOCUS,
    NO_MRZ_FOUND,
    NO_FACE_IMAGE_FOUND,
    NO_QR_CODE_FOUND,
    NO_QUALITY_PROBLEMS
}
