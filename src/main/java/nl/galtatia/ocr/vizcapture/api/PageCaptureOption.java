package nl.galtatia.ocr.vizcapture.api;

import androidx.annotation.Keep;

/**
 * Features a page carries (PageCaptureConfiguration.hasPageCaptureOption).
 */
@Keep
public enum PageCaptureOption {
    HAS_FACE_IMAGE,
    HAS_MRZ,
    HAS_QR_CODE
}
