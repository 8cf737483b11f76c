package nl.galtatia.ocr.engine.mrz.edl;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

import nl.galtatia.ocr.engine.OCRResult;
import nl.galtatia.ocr.engine.mrz.MRZData;
import nl.galtatia.ocr.engine.mrz.MRZField;
import nl.galtatia.ocr.engine.mrz.MachineReadableZone;

/**
 * The structure of the MRZ on EDL's.
 * <pre style="display: inline-block">
 *   <b>Line</b>   <b>Loc</b> <b>Len</b> <b>Name</b>                           <b>Type</b>
 *   1      0     2    Document Code                   Alphanumeric
 *          1     1    Configuration                   Alphanumeric
 *          2     27   Discretionary Data              Alphanumeric
 *          29    1    Composite Check Digit           Numeric
 * </pre>
 * Total length: 30
 */
@Keep
public class EDLData extends MRZData {

    static final MRZField DOCUMENT_CODE = new MRZField(0, 0, 2);
    /**
     * Configuration at offset 1 lies inside the 2-character DOCUMENT_CODE span, so the two fields
     * share a character.
     */
    static final MRZField CONFIGURATION = new MRZField( 0, 1, 1);
    static final MRZField DISCRETIONARY_DATA = new MRZField( 0, 2, 27);
    /**
     * Positions 0 to 28 are the 29 characters that the composite check digit at position 29 is
     * computed over. They span the document code, configuration and discretionary data.
     */
    static final MRZField COMPOSITE_INPUT = new MRZField( 0, 0, 29);
    static final MRZField COMPOSITE_CHECK_DIGIT = new MRZField( 0, 29, 1);

    @Override
    public boolean merge(MRZData other) {
        // Any EDLData, including an EDLFraData, is accepted. Other MRZ types leave this object
        // unchanged and return false.
        if (!(other instanceof EDLData)) {
            return false;
        }
        EDLData otherEDL = ((EDLData) other);
        boolean updated = false;
        boolean ocrResultUpdated = false;

        // The check digit is merged first. The later steps call isCompositeCheckDigitCorrect()
        // again, so they judge the remaining fields against whichever digit was just kept.
        if (isNewFieldResultBetter(otherEDL, COMPOSITE_CHECK_DIGIT, isCompositeCheckDigitCorrect(), otherEDL.isCompositeCheckDigitCorrect())) {
            setCompositeCheckDigit(otherEDL.getCompositeCheckDigit());
            setScores(otherEDL.getScores(COMPOSITE_CHECK_DIGIT), COMPOSITE_CHECK_DIGIT);
            updated = ocrResultUpdated = true;
        }
        if (isNewFieldResultBetter(otherEDL, CONFIGURATION, isCompositeCheckDigitCorrect(), otherEDL.isCompositeCheckDigitCorrect())) {
            setConfiguration(otherEDL.getConfiguration());
            setScores(otherEDL.getScores(CONFIGURATION), CONFIGURATION);
            updated = true;
        }
        if (isNewFieldResultBetter(otherEDL, DOCUMENT_CODE, isCompositeCheckDigitCorrect(), otherEDL.isCompositeCheckDigitCorrect())) {
            setDocumentCode(otherEDL.getDocumentCode());
            setScores(otherEDL.getScores(DOCUMENT_CODE), DOCUMENT_CODE);
            updated = true;
        }
        // Taking the whole 29-character input also carries over the discretionary data, which has
        // no merge step of its own.
        if (isNewFieldResultBetter(otherEDL, COMPOSITE_INPUT, isCompositeCheckDigitCorrect(), otherEDL.isCompositeCheckDigitCorrect())) {
            setField(otherEDL.getCompositeInput(), COMPOSITE_INPUT);
            updated = ocrResultUpdated = true;
        }

        // The underlying MRZ is swapped only when the check digit or the full input came from the
        // other result and that result holds an OCRResult. Taking only the configuration or
        // document code keeps the current MRZ.
        if (ocrResultUpdated && other.getMachineReadableZone() instanceof OCRResult) {
            super.replaceMachineReadableZone(other);
        }

        return updated;
    }

    /**
     * doAssumptions receives the factories' strict flag.
     */
    EDLData(MachineReadableZone mrz, boolean doAssumptions) {
        super(mrz, doAssumptions);
    }

    @Override
    public boolean assumptionsCorrect() {
        // The base EDL puts no character-class rule on its fields. Subclasses AND their own checks
        // onto this result.
        return true;
    }

    @Override
    protected void doAssumptions() {
        // Only the check digit is forced to a numeric reading, since the other fields are
        // alphanumeric per the table.
        setCompositeCheckDigit(interpretAsNumeric(getCompositeCheckDigit(), true));
    }

    /**
     *
     * @return check digit
     */
    public String getCompositeCheckDigit() {
        return getField(COMPOSITE_CHECK_DIGIT);
    }

    /**
     *
     * @return bitmap of the check digit
     */
    public Bitmap getCompositeCheckDigitBitmap() {
        return getBitmapFromField(COMPOSITE_CHECK_DIGIT);
    }

    protected String getCompositeInput() {
        return getField(COMPOSITE_INPUT);
    }

    /**
     *
     * @return configuration
     */
    public String getConfiguration() {
        return getField(CONFIGURATION);
    }

    /**
     *
     * @return bitmap of the configuration
     */
    public Bitmap getConfigurationBitmap() {
        return getBitmapFromField(CONFIGURATION);
    }

    /**
     *
     * @return discretionary data
     */
    public String getDiscretionaryData() {
        return getField(DISCRETIONARY_DATA);
    }

    /**
     *
     * @return bitmap of the discretionary data
     */
    public Bitmap getDiscretionaryDataBitmap() {
        return getBitmapFromField(DISCRETIONARY_DATA);
    }

    /**
     * The document code
     * @return The document code
     */
    public String getDocumentCode() {
        return getField(DOCUMENT_CODE);
    }

    /**
     *
     * @return Bitmap of the document code
     */
    public Bitmap getDocumentCodeBitmap() {
        return getBitmapFromField(DOCUMENT_CODE);
    }

    /**
     *
     * @return true iff the composite check digit is correct
     */
    public boolean isCompositeCheckDigitCorrect() {
        // Compares the digit at position 29 with the one computed from positions 0 to 28.
        return MRZData.isCorrectCheckDigit(getCompositeInput(), getCompositeCheckDigit());
    }

    /**
     * Use {@link #isScoreHigh(MRZField)} instead.
     * @return whether the check digit score is high
     */
    @Deprecated
    public boolean isCompositeCheckDigitScoreHigh() {
        return isScoreHigh(COMPOSITE_CHECK_DIGIT);
    }

    /**
     * Use {@link #isScoreHigh(MRZField)} instead.
     * @return whether the configuration score is high
     */
    @Deprecated
    public boolean isConfigurationScoreHigh() {
        return isScoreHigh(CONFIGURATION);
    }

    /**
     * Use {@link #isScoreHigh(MRZField)} instead.
     * @return whether the discretionary data score is high
     */
    @Deprecated
    public boolean isDiscretionaryDataScoreHigh() {
        return isScoreHigh(DISCRETIONARY_DATA);
    }

    /**
     * Use {@link #isScoreHigh(MRZField)} instead.
     * @return whether the document code score is high
     */
    @Deprecated
    public boolean isDocumentCodeScoreHigh() {
        return isScoreHigh(DOCUMENT_CODE);
    }

    public void setCompositeCheckDigit(String compositeCheckDigit) {
        setField(compositeCheckDigit, COMPOSITE_CHECK_DIGIT);
    }

    public void setConfiguration(String configuration) {
        setField(configuration, CONFIGURATION);
    }

    public void setDiscretionaryData(String discretionaryData) {
        setField(discretionaryData, DISCRETIONARY_DATA);
    }

    public void setDocumentCode(String documentCode) {
        setField(documentCode, DOCUMENT_CODE);
    }

}
