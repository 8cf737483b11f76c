package nl.galtatia.ocr.mrzocrview;

import androidx.annotation.Keep;

/**
 * The MRZ OCR view's default correctness criterion (MrzRemoteLogger tests for it with instanceof).
 */
@Keep
public class DefaultCorrectnessCriterion implements CorrectnessCriterion {
}
