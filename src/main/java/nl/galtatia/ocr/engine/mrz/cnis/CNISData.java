package nl.galtatia.ocr.engine.mrz.cnis;

import androidx.annotation.Keep;

import nl.galtatia.ocr.engine.OCRResult;
import nl.galtatia.ocr.engine.mrz.MRZData;
import nl.galtatia.ocr.engine.mrz.MRZField;
import nl.galtatia.ocr.engine.mrz.MachineReadableZone;

/**
 * The MRZ of the French carte nationale d'identité sécurisée, two lines of 36.
 * <pre style="display: inline-block">
 *   <b>Line</b>   <b>Loc</b> <b>Len</b> <b>Name</b>
 *   1      0     2    Document Code ("ID")
 *          2     3    Issuing Country ("FRA")
 *          5     25   Last Name
 *          30    6    Administrative Code
 *   2      0     12   Document Number
 *          12    1    Document Number Check Digit
 *          13    14   First Names
 *          27    6    Date of Birth (YYMMDD)
 *          33    1    Date of Birth Check Digit
 *          34    1    Gender
 *          35    1    Composite Check Digit, over line 1 and line 2 up to position 34
 * </pre>
 */
@Keep
public final class CNISData extends MRZData {

    static final MRZField DOCUMENT_CODE = new MRZField(0, 0, 2);
    static final MRZField ISSUING_COUNTRY = new MRZField(0, 2, 3);
    static final MRZField LAST_NAME = new MRZField(0, 5, 25);
    static final MRZField ADMINISTRATIVE_CODE = new MRZField(0, 30, 6);
    static final MRZField DOCUMENT_NUMBER = new MRZField(1, 0, 12);
    static final MRZField DOCUMENT_NUMBER_CHECK_DIGIT = new MRZField(1, 12, 1);
    static final MRZField FIRST_NAME = new MRZField(1, 13, 14);
    static final MRZField DATE_OF_BIRTH = new MRZField(1, 27, 6);
    static final MRZField DATE_OF_BIRTH_CHECK_DIGIT = new MRZField(1, 33, 1);
    static final MRZField GENDER = new MRZField(1, 34, 1);
    static final MRZField COMPOSITE_CHECK_DIGIT = new MRZField(1, 35, 1);

    /**
     * Fields with their own check digit, merged as pairs.
     */
    private static final MRZField[][] CHECKED_FIELDS = {
            {DOCUMENT_NUMBER, DOCUMENT_NUMBER_CHECK_DIGIT}, {DATE_OF_BIRTH, DATE_OF_BIRTH_CHECK_DIGIT}};
    /**
     * Fields covered only by the composite check digit.
     */
    private static final MRZField[] OTHER_FIELDS = {
            DOCUMENT_CODE, ISSUING_COUNTRY, LAST_NAME, ADMINISTRATIVE_CODE, FIRST_NAME, GENDER};

    CNISData(MachineReadableZone mrz, boolean doAssumptions) {
        super(mrz, doAssumptions);
    }

    /**
     * The composite digit is merged first, then the fields with their own check digit, then the
     * rest, each judged against the composite digit as it stands at that moment.
     */
    @Override
    public boolean merge(MRZData other) {
        if (!(other instanceof CNISData)) {
            return false;
        }
        CNISData o = (CNISData) other;
        boolean updated = false;
        boolean ocrResultUpdated = false;
        if (isNewFieldResultBetter(o, COMPOSITE_CHECK_DIGIT, isCompositeCheckDigitCorrect(), o.isCompositeCheckDigitCorrect())) {
            takeField(o, COMPOSITE_CHECK_DIGIT);
            updated = ocrResultUpdated = true;
        }
        for (MRZField[] pair : CHECKED_FIELDS) {
            if (isNewFieldResultBetter(o, pair[0], pair[1], isCompositeCheckDigitCorrect(), o.isCompositeCheckDigitCorrect())) {
                takeField(o, pair[0]);
                takeField(o, pair[1]);
                updated = ocrResultUpdated = true;
            }
        }
        for (MRZField field : OTHER_FIELDS) {
            if (isNewFieldResultBetter(o, field, isCompositeCheckDigitCorrect(), o.isCompositeCheckDigitCorrect())) {
                takeField(o, field);
                updated = true;
            }
        }
        if (ocrResultUpdated && other.getMachineReadableZone() instanceof OCRResult) {
            super.replaceMachineReadableZone(other);
        }
        return updated;
    }

    private void takeField(CNISData other, MRZField field) {
        setField(other.getField(field), field);
        setScores(other.getScores(field), field);
    }

    @Override
    public boolean assumptionsCorrect() {
        return isAlpha(getIssuingCountry(), true)
                && isAlpha(getField(LAST_NAME), true)
                && isAlpha(getField(FIRST_NAME), true)
                && isNumeric(getDateOfBirth(), true)
                && isGender(getGender(), true)
                && isNumeric(getField(DOCUMENT_NUMBER_CHECK_DIGIT), false)
                && isNumeric(getField(DATE_OF_BIRTH_CHECK_DIGIT), false)
                && isNumeric(getField(COMPOSITE_CHECK_DIGIT), false);
    }

    /**
     * Rewrites the same fields that assumptionsCorrect tests, with the same flags.
     */
    @Override
    protected void doAssumptions() {
        setField(interpretAsAlpha(getIssuingCountry(), true), ISSUING_COUNTRY);
        setField(interpretAsAlpha(getField(LAST_NAME), true), LAST_NAME);
        setField(interpretAsAlpha(getField(FIRST_NAME), true), FIRST_NAME);
        setField(interpretAsNumeric(getDateOfBirth(), true), DATE_OF_BIRTH);
        setField(interpretAsGender(getGender(), true), GENDER);
        setField(interpretAsNumeric(getField(DOCUMENT_NUMBER_CHECK_DIGIT), false), DOCUMENT_NUMBER_CHECK_DIGIT);
        setField(interpretAsNumeric(getField(DATE_OF_BIRTH_CHECK_DIGIT), false), DATE_OF_BIRTH_CHECK_DIGIT);
        setField(interpretAsNumeric(getField(COMPOSITE_CHECK_DIGIT), false), COMPOSITE_CHECK_DIGIT);
    }

    public String getDocumentCode() {
        return getField(DOCUMENT_CODE);
    }

    public String getIssuingCountry() {
        return getField(ISSUING_COUNTRY);
    }

    /**
     * @return The last name with the '<' fillers turned into single spaces and trimmed.
     */
    public String getLastName() {
        return toText(getField(LAST_NAME));
    }

    /**
     * @return The first names with the '<' fillers turned into single spaces and trimmed.
     */
    public String getFirstName() {
        return toText(getField(FIRST_NAME));
    }

    public String getGender() {
        return getField(GENDER);
    }

    public String getDateOfBirth() {
        return getField(DATE_OF_BIRTH);
    }

    public boolean isDocumentNumberCheckDigitCorrect() {
        return isCorrectCheckDigit(getField(DOCUMENT_NUMBER), getField(DOCUMENT_NUMBER_CHECK_DIGIT));
    }

    public boolean isDateOfBirthCheckDigitCorrect() {
        return isCorrectCheckDigit(getDateOfBirth(), getField(DATE_OF_BIRTH_CHECK_DIGIT));
    }

    /**
     * The composite input is all of line 1 and line 2 up to the gender: 36 + 35 characters.
     */
    public boolean isCompositeCheckDigitCorrect() {
        String[] lines = getLines();
        return isCorrectCheckDigit(lines[0] + lines[1].substring(0, COMPOSITE_CHECK_DIGIT.getOffset()), getField(COMPOSITE_CHECK_DIGIT));
    }

    private static String toText(String field) {
        return field.replaceAll("<+", " ").trim();
    }
}
