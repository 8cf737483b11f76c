/*
 * Declares two operations: begin a page capture with its configurations, request setup, session
 * and callback, and cancel one.
 */
package nl.galtatia.ocr.vizcapture.api;

import androidx.annotation.Keep;

import nl.galtatia.mrtd.model.ReadIDSession;

@Keep
public interface VisualDocumentCapture {
    void cancelPageCapture();

    void capturePage(PageCaptureConfiguration configuration, PageCaptureConfiguration[] pageCaptureConfigurations, CaptureRequestConfiguration captureRequestConfiguration, ReadIDSession session, VisualDocumentCaptureCallback callback);
}
