package nl.galtatia.ocr.vizcapture.api;

import androidx.annotation.Keep;

import java.util.List;

/**
 * Receives the outcome of VisualDocumentCapture.capturePage and live quality updates while it
 * runs. Both are called on the main thread.
 */
@Keep
public interface VisualDocumentCaptureCallback {
    /**
     * The result is null unless the completion is SUCCESS; the error is set only on FAILURE.
     */
    void result(CaptureCompletion completion, CaptureResult result, CaptureRequestConfiguration captureRequestConfiguration, List<PageCaptureConfiguration> allowedPageConfigurations, Throwable error);

    void captureStatusUpdated(PageCaptureConfiguration pageCaptureConfiguration, QualityAssessment qualityAssessment);
}
