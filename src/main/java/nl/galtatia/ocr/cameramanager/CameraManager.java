package nl.galtatia.ocr.cameramanager;

import androidx.annotation.Keep;

/**
 * The MRZ OCR view's camera manager; its callers use only the scale mode type, whose text the OCR
 * configuration log records.
 */
@Keep
public final class CameraManager {

    private CameraManager() {
    }

    /** How the camera preview is scaled into the view; logged by its toString. */
    public interface ScaleMode {
    }
}
