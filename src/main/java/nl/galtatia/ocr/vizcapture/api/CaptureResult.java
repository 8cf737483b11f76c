/*
 * Read-only view of one finished capture: the document image and features cut from it, MRZ and QR
 * results, quality criteria, the page configuration used, and timing and attempt counts.
 */
package nl.galtatia.ocr.vizcapture.api;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

import nl.galtatia.mrtd.model.CaptureMode;
import nl.galtatia.mrtd.model.Feature;
import nl.galtatia.mrtd.model.Features;
import nl.galtatia.mrtd.model.QualityCriteria;
import nl.galtatia.ocr.engine.mrz.MachineReadableZone;

@Keep
public interface CaptureResult {
    Bitmap extractFeature(Feature feature);

    CaptureMode getCaptureMode();

    /**
     * Both timings are boxed Long, so either may be null.
     */
    Long getDocumentCapturedAfter();

    Long getDocumentFirstSeenAfter();

    Bitmap getDocumentImage();

    Features getFeatures();

    MachineReadableZone getMachineReadableZone();

    int getNumberOfFullResAttempts();

    PageCaptureConfiguration getPageCaptureConfiguration();

    QRCodeResult getQRCodeResult();

    QualityCriteria getQualityCriteria();
}
