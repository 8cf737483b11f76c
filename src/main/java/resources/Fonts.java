package resources;

import nl.zalvotix.identificeren.R;

/**
 * Font of the MRZ text: the scan screen's MRZ placeholder and the MRZ rows of the result pages.
 * The resource is a monospaced stand-in (DejaVu Sans Mono) for OCR-B.
 */
public final class Fonts {
    public static final int OCR_B = R.font.readid_ocr_b;
    public static final int mrzFont = R.font.readid_ocr_b;
}
