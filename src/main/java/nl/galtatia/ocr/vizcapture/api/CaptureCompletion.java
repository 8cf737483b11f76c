package nl.galtatia.ocr.vizcapture.api;

import androidx.annotation.Keep;

/**
 * Outcome reported to VisualDocumentCaptureCallback.result.
 */
@Keep
public enum CaptureCompletion {
    SUCCESS,
    CANCELLED,
    FAILURE
}
