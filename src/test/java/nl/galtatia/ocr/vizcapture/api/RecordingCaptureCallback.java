package nl.galtatia.ocr.vizcapture.api;

import java.util.ArrayList;
import java.util.List;

/** Test-side capture callback: keeps what the capture view reports, in order. */
final class RecordingCaptureCallback implements VisualDocumentCaptureCallback {
    final List<CaptureCompletion> completions = new ArrayList<>();
    final List<CaptureResult> results = new ArrayList<>();
    final List<Throwable> errors = new ArrayList<>();
    final List<PageCaptureConfiguration> statusUpdates = new ArrayList<>();

    @Override
    public void result(CaptureCompletion completion, CaptureResult result,
            CaptureRequestConfiguration request, List<PageCaptureConfiguration> allowed, Throwable error) {
        completions.add(completion);
        results.add(result);
        errors.add(error);
    }

    @Override
    public void captureStatusUpdated(PageCaptureConfiguration page, QualityAssessment assessment) {
        statusUpdates.add(page);
    }
}
