/*
 * Callbacks from a page-capture flow. They report size changes, a ready page size, a quality check
 * whose boolean answer the implementer returns, the captured page with its bitmap, quality
 * criteria, features, machine-readable zone, text and flags, and errors. The five boxed Boolean
 * quality results may be null.
 */
package app.camera;

import android.graphics.Bitmap;
import android.util.SizeF;

import nl.galtatia.mrtd.model.Features;
import nl.galtatia.mrtd.model.QualityCriteria;
import nl.galtatia.ocr.engine.mrz.MachineReadableZone;
import nl.galtatia.ocr.vizcapture.api.PageCaptureConfiguration;

public interface PageCaptureListener {
    void onError(Throwable error);

    void onPageCaptured(PageCaptureConfiguration pageCaptureConfiguration, Bitmap bitmap, QualityCriteria qualityCriteria,
                        Features features, MachineReadableZone machineReadableZone, String text, boolean firstFlag, boolean secondFlag, int value);

    void onPageReady(SizeF size, PageCaptureConfiguration pageCaptureConfiguration);

    boolean  onQualityChecked(PageCaptureConfiguration pageCaptureConfiguration, Boolean firstResult, Boolean secondResult, Boolean thirdResult, Boolean fourthResult, Boolean fifthResult,
                              boolean firstFlag, boolean secondFlag, boolean thirdFlag, boolean fourthFlag);

    void onSizeChanged(SizeF size);
}
