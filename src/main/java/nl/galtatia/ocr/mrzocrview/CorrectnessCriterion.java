package nl.galtatia.ocr.mrzocrview;

import androidx.annotation.Keep;

/**
 * The rule by which the MRZ OCR view accepts a read as correct; MrzRemoteLogger logs only whether
 * the default one is used.
 */
@Keep
public interface CorrectnessCriterion {
}
