package nl.galtatia.ocr.vizcapture.api;

import androidx.annotation.Keep;

/**
 * Side of the document a page configuration captures; picks the VIZ slot (front, back, custom) the image is stored in.
 */
@Keep
public enum PageType {
    FRONT,
    BACK,
    CUSTOM
}
