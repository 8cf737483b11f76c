package nl.galtatia.ocr.engine.mrz.edl;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

import nl.galtatia.ocr.engine.OCRResult;
import nl.galtatia.ocr.engine.mrz.MRZData;
import nl.galtatia.ocr.engine.mrz.MRZField;
import nl.galtatia.ocr.engine.mrz.MachineReadableZone;

/**
 * The structure of the MRZ on EDL's as printed on French EDL's.
 * <pre style="display: inline-block">
 *   <b>Line</b>   <b>Loc</b> <b>Len</b> <b>Name</b>                           <b>Type</b>
 *   1      0     2    Document Code                   Alphanumeric
 *          2     3    Issuing Country                 Alphabetic
 *          5     9    Document Number                 Alphanumeric
 *          14    1    Check Digit Over 0..13          Numeric
 *          15    6    Date of Expiry(*)               Numeric
 *          21    8    Last Name                       Alphabetic
 *          29    1    Composite Check Digit           Numeric
 * </pre>
 * Total length: 30
 *
 *  (*) The date is stored as a YYMMDD, where DD is the day of the month.
 */
@Keep
public final class EDLFraData extends EDLData {

    static final MRZField ISSUING_COUNTRY = new MRZField(0, 2, 3);
    static final MRZField DOCUMENT_NUMBER = new MRZField(0, 5, 9);
    /**
     * Positions 0 to 13 hold the document code, issuing country and document number, 2 + 3 + 9 =
     * 14 characters, checked by the digit at position 14.
     */
    static final MRZField COMPOSITE_INPUT_1 = new MRZField(0, 0, 14);
    static final MRZField COMPOSITE_CHECK_DIGIT_1 = new MRZField(0, 14, 1);
    /**
     * Six digits in YYMMDD form, e.g. 301231 is day 31 of month 12 of year 30.
     */
    static final MRZField DATE_OF_EXPIRY = new MRZField(0, 15, 6);
    static final MRZField LAST_NAME = new MRZField(0, 21, 8);

    /**
     * This override does not call super.merge, so the parent's whole-input step never runs and the
     * discretionary data is not merged as a block here.
     */
    @Override
    public boolean merge(MRZData other) {
        // Only another EDLFraData is merged. A plain EDLData returns false and changes nothing.
        if (!(other instanceof EDLFraData)) {
            return false;
        }
        EDLFraData otherEDL = ((EDLFraData) other);
        boolean updated = false;
        boolean ocrResultUpdated = false;
        // Both check digits are merged before any other field, because each later step
        // re-evaluates the correctness of the digit that covers it.
        if (isNewFieldResultBetter(otherEDL, COMPOSITE_CHECK_DIGIT, isCompositeCheckDigitCorrect(), otherEDL.isCompositeCheckDigitCorrect())) {
            setCompositeCheckDigit(otherEDL.getCompositeCheckDigit());
            setScores(otherEDL.getScores(COMPOSITE_CHECK_DIGIT), COMPOSITE_CHECK_DIGIT);
            updated = ocrResultUpdated = true;
        }
        if (isNewFieldResultBetter(otherEDL, COMPOSITE_CHECK_DIGIT_1, isCompositeCheckDigit1Correct(), otherEDL.isCompositeCheckDigit1Correct())) {
            setCompositeCheckDigit1(otherEDL.getCompositeCheckDigit1());
            setScores(otherEDL.getScores(COMPOSITE_CHECK_DIGIT_1), COMPOSITE_CHECK_DIGIT_1);
            updated = ocrResultUpdated = true;
        }
        // Configuration lies within positions 0 to 13 but is judged by the composite digit at
        // position 29, not by check digit 1.
        if (isNewFieldResultBetter(otherEDL, CONFIGURATION, isCompositeCheckDigitCorrect(), otherEDL.isCompositeCheckDigitCorrect())) {
            setConfiguration(otherEDL.getConfiguration());
            setScores(otherEDL.getScores(CONFIGURATION), CONFIGURATION);
            updated = true;
        }
        // Document code, issuing country and document number sit inside positions 0 to 13, so they
        // are judged by check digit 1.
        if (isNewFieldResultBetter(otherEDL, DOCUMENT_CODE, isCompositeCheckDigit1Correct(), otherEDL.isCompositeCheckDigit1Correct())) {
            setDocumentCode(otherEDL.getDocumentCode());
            setScores(otherEDL.getScores(DOCUMENT_CODE), DOCUMENT_CODE);
            updated = true;
        }
        if (isNewFieldResultBetter(otherEDL, ISSUING_COUNTRY, isCompositeCheckDigit1Correct(), otherEDL.isCompositeCheckDigit1Correct())) {
            setIssuingCountry(otherEDL.getIssuingCountry());
            setScores(otherEDL.getScores(ISSUING_COUNTRY), ISSUING_COUNTRY);
            updated = true;
        }
        if (isNewFieldResultBetter(otherEDL, DOCUMENT_NUMBER, isCompositeCheckDigit1Correct(), otherEDL.isCompositeCheckDigit1Correct())) {
            setDocumentNumber(otherEDL.getDocumentNumber());
            setScores(otherEDL.getScores(DOCUMENT_NUMBER), DOCUMENT_NUMBER);
            updated = true;
        }
        // Expiry date and last name lie outside the first range and are judged only by the
        // composite digit over positions 0 to 28.
        if (isNewFieldResultBetter(otherEDL, DATE_OF_EXPIRY, isCompositeCheckDigitCorrect(), otherEDL.isCompositeCheckDigitCorrect())) {
            setDateOfExpiry(otherEDL.getDateOfExpiry());
            setScores(otherEDL.getScores(DATE_OF_EXPIRY), DATE_OF_EXPIRY);
            updated = true;
        }
        if (isNewFieldResultBetter(otherEDL, LAST_NAME, isCompositeCheckDigitCorrect(), otherEDL.isCompositeCheckDigitCorrect())) {
            setLastName(otherEDL.getLastName());
            setScores(otherEDL.getScores(LAST_NAME), LAST_NAME);
            updated = true;
        }

        // The MRZ is replaced only when one of the two check digits came from the other result.
        if (ocrResultUpdated && other.getMachineReadableZone() instanceof OCRResult) {
            super.replaceMachineReadableZone(other);
        }
        return updated;
    }

    EDLFraData(MachineReadableZone mrz, boolean doAssumptions) {
        super(mrz, doAssumptions);
    }

    @Override
    public boolean assumptionsCorrect() {
        // super always returns true, so the real rules are an alphabetic country and last name and
        // a numeric expiry date and check digit 1. The document number is alphanumeric and is not
        // checked.
        return super.assumptionsCorrect()
                && isAlpha(getIssuingCountry(), true)
                && isNumeric(getDateOfExpiry(), true)
                && isAlpha(getLastName(), true)
                && isNumeric(getCompositeCheckDigit1(), true);
    }

    @Override
    protected void doAssumptions() {
        // The parent runs first so the composite digit is made numeric too. Then the same classes
        // that assumptionsCorrect checks are applied.
        super.doAssumptions();
        setIssuingCountry(interpretAsAlpha(getIssuingCountry(), true));
        setDateOfExpiry(interpretAsNumeric(getDateOfExpiry(), true));
        setLastName(interpretAsAlpha(getLastName(), true));
        setCompositeCheckDigit1(interpretAsNumeric(getCompositeCheckDigit1(), true));
    }

    private String getCompositeInput1() {
        return getField(COMPOSITE_INPUT_1);
    }


    /**
     *
     * @return check digit
     */
    public String getCompositeCheckDigit1() {
        return getField(COMPOSITE_CHECK_DIGIT_1);
    }

    /**
     *
     * @return bitmap of the check digit
     */
    public Bitmap getCompositeCheckDigit1Bitmap() {
        return getBitmapFromField(COMPOSITE_CHECK_DIGIT_1);
    }

    /**
     *
     * @return date of expiry
     */
    public String getDateOfExpiry() {
        return getField(DATE_OF_EXPIRY);
    }

    /**
     *
     * @return bitmap of the date of expiry
     */
    public Bitmap getDateOfExpiryBitmap() {
       return getBitmapFromField(DATE_OF_EXPIRY);
    }

    /**
     *
     * @return document number
     */
    public String getDocumentNumber() {
        return getField(DOCUMENT_NUMBER);
    }

    /**
     *
     * @return bitmap of the document number
     */
    public Bitmap getDocumentNumberBitmap() {
        return getBitmapFromField(DOCUMENT_NUMBER);
    }

    /**
     *
     * @return issuing country
     */
    public String getIssuingCountry() {
       return getField(ISSUING_COUNTRY);
    }

    /**
     *
     * @return bitmap of the issuing country
     */
    public Bitmap getIssuingCountryBitmap() {
        return getBitmapFromField(ISSUING_COUNTRY);
    }

    /**
     *
     * @return last name
     */
    public String getLastName() {
        return getField(LAST_NAME);
    }

    /**
     *
     * @return bitmap of the last name
     */
    public Bitmap getLastNameBitmap() {
        return getBitmapFromField(LAST_NAME);
    }

    /**
     *
     * @return true iff the check digit is correct
     */
    public boolean isCompositeCheckDigit1Correct() {
        // Compares the digit at position 14 with the one computed from positions 0 to 13.
        return MRZData.isCorrectCheckDigit(getCompositeInput1(), getCompositeCheckDigit1());
    }

    /**
     * Use {@link #isScoreHigh(MRZField)} instead.
     * @return whether the check digit score is high
     */
    @Deprecated
    public boolean isCompositeCheckDigit1ScoreHigh() {
        return isScoreHigh(COMPOSITE_CHECK_DIGIT_1);
    }

    /**
     * Use {@link #isScoreHigh(MRZField)} instead.
     * @return whether the expiry date score is high
     */
    @Deprecated
    public boolean isDateOfExpiryScoreHigh() {
        return isScoreHigh(DATE_OF_EXPIRY);
    }

    /**
     * Use {@link #isScoreHigh(MRZField)} instead.
     * @return whether the document number score is high
     */
    @Deprecated
    public boolean isDocumentNumberScoreHigh() {
        return isScoreHigh(DOCUMENT_NUMBER);
    }

    /**
     * Use {@link #isScoreHigh(MRZField)} instead.
     * @return whether the issuing country score is high
     */
    @Deprecated
    public boolean isIssuingCountryScoreHigh() {
        return isScoreHigh(ISSUING_COUNTRY);
    }

    /**
     * Use {@link #isScoreHigh(MRZField)} instead.
     * @return whether the last name score is high
     */
    @Deprecated
    public boolean isLastNameScoreHigh() {
        return isScoreHigh(LAST_NAME);
    }

    public void setCompositeCheckDigit1(String compositeCheckDigit) {
        setField(compositeCheckDigit, COMPOSITE_CHECK_DIGIT_1);
    }

    public void setDateOfExpiry(String dateOfExpiry) {
        setField(dateOfExpiry, DATE_OF_EXPIRY);
    }

    public void setDocumentNumber(String documentNumber) {
        setField(documentNumber, DOCUMENT_NUMBER);
    }

    public void setIssuingCountry(String issuingCountry) {
        setField(issuingCountry, ISSUING_COUNTRY);
    }

    public void setLastName(String lastName) {
        setField(lastName, LAST_NAME, true);
    }

}
