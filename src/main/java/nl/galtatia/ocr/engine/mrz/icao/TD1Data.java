package nl.galtatia.ocr.engine.mrz.icao;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

import nl.galtatia.ocr.engine.OCRResult;
import nl.galtatia.ocr.engine.mrz.MRZData;
import nl.galtatia.ocr.engine.mrz.MRZField;
import nl.galtatia.ocr.engine.mrz.MachineReadableZone;

/**
 * Field accessors for a three-line MRZ of 30 characters per line (ICAO 9303 TD1). Instances come
 * from TD1DataFactory. A document number longer than nine characters runs on into the first
 * optional data field, as in TD2Data.
 */
@Keep
public final class TD1Data extends TDData {

    static final MRZField DOCUMENT_CODE                 = new MRZField(0   ,  0,  2);
    static final MRZField ISSUING_COUNTRY               = new MRZField(0   ,  2,  3);
    static final MRZField DOCUMENT_NUMBER               = new MRZField(0   ,  5,  9);
    static final MRZField DOCUMENT_NUMBER_CHECK_DIGIT   = new MRZField(0   , 14,  1);
    static final MRZField OPTIONAL_DATA                 = new MRZField(0   , 15, 15);
    static final MRZField DATE_OF_BIRTH                 = new MRZField(1   ,  0,  6);
    static final MRZField DATE_OF_BIRTH_CHECK_DIGIT     = new MRZField(1   ,  6,  1);
    static final MRZField GENDER                        = new MRZField(1   ,  7,  1);
    static final MRZField DATE_OF_EXPIRY                = new MRZField(1   ,  8,  6);
    static final MRZField DATE_OF_EXPIRY_CHECK_DIGIT    = new MRZField(1   , 14,  1);
    static final MRZField NATIONALITY                   = new MRZField(1   , 15,  3);
    static final MRZField OPTIONAL_DATA_2               = new MRZField(1   , 18, 11);
    static final MRZField COMPOSITE_CHECK_DIGIT         = new MRZField(1   , 29,  1);
    static final MRZField NAME                          = new MRZField(2   ,  0, 30);

    @Override
    public boolean assumptionsCorrect() {
        return super.assumptionsCorrect()
                && isNumeric(getCompositeCheckDigit(), false);
    }

    @Override
    protected void doAssumptions() {
        super.doAssumptions();
        setCompositeCheckDigit(interpretAsNumeric(getCompositeCheckDigit(), false));
    }

    /**
     * The composite input of TD1 is line 1 from the document number on (number, check digit and
     * optional data), then birth date and expiry date with their check digits and the second
     * optional data: 25 + 7 + 7 + 11 = 50 characters. The raw fields are used, so an overflowing
     * document number enters as it stands in the zone.
     */
    @Override
    protected String getCompositeInput() {
        return getField(DOCUMENT_NUMBER)
                + getField(DOCUMENT_NUMBER_CHECK_DIGIT)
                + getField(OPTIONAL_DATA)
                + getDateOfBirth()
                + getDateOfBirthCheckDigit()
                + getDateOfExpiry()
                + getDateOfExpiryCheckDigit()
                + getOptionalData2();
    }

    /**
     * @return The second optional data field, on line 2.
     */
    public String getOptionalData2() {
        return getField(OPTIONAL_DATA_2);
    }

    @Override
    public Bitmap getDocumentNumberBitmap() {
        if (getDocumentNumber().length() > DOCUMENT_NUMBER.getLength()) {
            return getExtendedDocumentNumberBitmap(DOCUMENT_NUMBER, OPTIONAL_DATA);
        } else {
            return getBitmapFromField(DOCUMENT_NUMBER);
        }
    }

    @Override
    public Bitmap getDocumentNumberCheckDigitBitmap() {
        if (getDocumentNumber().length() > DOCUMENT_NUMBER.getLength()) {
            return getExtendedDocumentNumberCheckDigitBitmap(DOCUMENT_NUMBER, DOCUMENT_NUMBER_CHECK_DIGIT, OPTIONAL_DATA);
        } else {
            return getBitmapFromField(DOCUMENT_NUMBER_CHECK_DIGIT);
        }
    }

    /**
     * Same steps as TD2Data.merge, with the second optional data judged by the composite digit
     * like the first.
     */
    @Override
    public boolean merge(MRZData data) {
        boolean fromMRZ = false;
        boolean replaceZone = false;
        if (!(data instanceof TD1Data)) {
            return fromMRZ;
        }

        TD1Data other = (TD1Data) data;

        if (isNewFieldResultBetter(other, COMPOSITE_CHECK_DIGIT, isCompositeCheckDigitCorrect(), other.isCompositeCheckDigitCorrect())) {
            fromMRZ = true;
            replaceZone = true;
            setCompositeCheckDigit(other.getCompositeCheckDigit());
            setScores(other.getScores(COMPOSITE_CHECK_DIGIT), COMPOSITE_CHECK_DIGIT);
        }

        if (isNewFieldResultBetter(other, DOCUMENT_CODE)) {
            fromMRZ = true;
            setDocumentCode(other.getDocumentCode());
            setScores(other.getScores(DOCUMENT_CODE), DOCUMENT_CODE);
        }

        if (isNewFieldResultBetter(other, ISSUING_COUNTRY)) {
            fromMRZ = true;
            setIssuingCountry(other.getIssuingCountry());
            setScores(other.getScores(ISSUING_COUNTRY), ISSUING_COUNTRY);
        }

        if (isNewFieldResultBetter(other, DOCUMENT_NUMBER, DOCUMENT_NUMBER_CHECK_DIGIT, isCompositeCheckDigitCorrect(), other.isCompositeCheckDigitCorrect())) {
            fromMRZ = true;
            replaceZone = true;
            setDocumentNumber(other.getDocumentNumber());
            setScores(other.getScores(DOCUMENT_NUMBER), DOCUMENT_NUMBER);
            setDocumentNumberCheckDigit(other.getDocumentNumberCheckDigit());
            setScores(other.getScores(DOCUMENT_NUMBER_CHECK_DIGIT), DOCUMENT_NUMBER_CHECK_DIGIT);
        }

        if (isNewFieldResultBetter(other, OPTIONAL_DATA, isCompositeCheckDigitCorrect(), other.isCompositeCheckDigitCorrect())) {
            fromMRZ = true;
            setOptionalData(other.getOptionalData());
            setScores(other.getScores(OPTIONAL_DATA), OPTIONAL_DATA);
        }

        if (isNewFieldResultBetter(other, OPTIONAL_DATA_2, isCompositeCheckDigitCorrect(), other.isCompositeCheckDigitCorrect())) {
            fromMRZ = true;
            setField(other.getOptionalData2(), OPTIONAL_DATA_2, true);
            setScores(other.getScores(OPTIONAL_DATA_2), OPTIONAL_DATA_2);
        }

        if (isNewFieldResultBetter(other, DATE_OF_BIRTH   , DATE_OF_BIRTH_CHECK_DIGIT   , isCompositeCheckDigitCorrect(), other.isCompositeCheckDigitCorrect())) {
            fromMRZ = true;
            replaceZone = true;
            setDateOfBirth(other.getDateOfBirth());
            setScores(other.getScores(DATE_OF_BIRTH), DATE_OF_BIRTH);
            setDateOfBirthCheckDigit(other.getDateOfBirthCheckDigit());
            setScores(other.getScores(DATE_OF_BIRTH_CHECK_DIGIT), DATE_OF_BIRTH_CHECK_DIGIT);
        }

        if (isNewFieldResultBetter(other, GENDER)) {
            fromMRZ = true;
            setGender(other.getGender());
            setScores(other.getScores(GENDER), GENDER);
        }

        if (isNewFieldResultBetter(other, DATE_OF_EXPIRY    , DATE_OF_EXPIRY_CHECK_DIGIT, isCompositeCheckDigitCorrect(), other.isCompositeCheckDigitCorrect())) {
            fromMRZ = true;
            replaceZone = true;
            setDateOfExpiry(other.getDateOfExpiry());
            setScores(other.getScores(DATE_OF_EXPIRY), DATE_OF_EXPIRY);
            setDateOfExpiryCheckDigit(other.getDateOfExpiryCheckDigit());
            setScores(other.getScores(DATE_OF_EXPIRY_CHECK_DIGIT), DATE_OF_EXPIRY_CHECK_DIGIT);
        }

        if (isNewFieldResultBetter(other, NATIONALITY)) {
            fromMRZ = true;
            setNationality(other.getNationality());
            setScores(other.getScores(NATIONALITY), NATIONALITY);
        }

        if (isNewFieldResultBetter(other, NAME)) {
            fromMRZ = true;
            setName(other.getName());
            setScores(other.getScores(NAME), NAME);
        }

        if (replaceZone) {
            if (data.getMachineReadableZone() instanceof OCRResult) {
                super.replaceMachineReadableZone(data);
            }
        }

        return fromMRZ;
    }

    TD1Data(MachineReadableZone mrz, boolean enhanced) {
        super(mrz, enhanced);
    }

    @Override
    public String getCompositeCheckDigit() {
        return getField(COMPOSITE_CHECK_DIGIT);
    }

    @Override
    public Bitmap getCompositeCheckDigitBitmap() {
        return getBitmapFromField(COMPOSITE_CHECK_DIGIT);
    }

    @Override
    public String getDateOfBirth() {
        return getField(DATE_OF_BIRTH);
    }

    @Override
    public Bitmap getDateOfBirthBitmap() {
        return getBitmapFromField(DATE_OF_BIRTH);
    }

    @Override
    public String getDateOfBirthCheckDigit() {
        return getField(DATE_OF_BIRTH_CHECK_DIGIT);
    }

    @Override
    public Bitmap getDateOfBirthCheckDigitBitmap() {
        return getBitmapFromField(DATE_OF_BIRTH_CHECK_DIGIT);
    }

    @Override
    public String getDateOfExpiry() {
        return getField(DATE_OF_EXPIRY);
    }

    @Override
    public Bitmap getDateOfExpiryBitmap() {
        return getBitmapFromField(DATE_OF_EXPIRY);
    }

    @Override
    public String getDateOfExpiryCheckDigit() {
        return getField(DATE_OF_EXPIRY_CHECK_DIGIT);
    }

    @Override
    public Bitmap getDateOfExpiryCheckDigitBitmap() {
        return getBitmapFromField(DATE_OF_EXPIRY_CHECK_DIGIT);
    }

    @Override
    public String getDocumentCode() {
        return getField(DOCUMENT_CODE);
    }

    @Override
    public Bitmap getDocumentCodeBitmap() {
        return getBitmapFromField(DOCUMENT_CODE);
    }

    @Override
    public String getDocumentNumber() {
        return parseDocumentNumber(DOCUMENT_NUMBER, DOCUMENT_NUMBER_CHECK_DIGIT, OPTIONAL_DATA);
    }

    @Override
    public String getDocumentNumberCheckDigit() {
        return parseDocumentNumberCheckDigit(DOCUMENT_NUMBER_CHECK_DIGIT, OPTIONAL_DATA);
    }

    @Override
    public String getFirstName() {
        // Index 1 of the NAME field is the first name and index 0 is the last name.
        return getName(getName(), 1);
    }

    @Override
    public Bitmap getFirstNameBitmap() {
        return getNameBitmap(1, NAME);
    }

    @Override
    public String getGender() {
        return getField(GENDER);
    }

    @Override
    public Bitmap getGenderBitmap() {
        return getBitmapFromField(GENDER);
    }

    @Override
    public String getIssuingCountry() {
        return getField(ISSUING_COUNTRY);
    }

    @Override
    public Bitmap getIssuingCountryBitmap() {
        return getBitmapFromField(ISSUING_COUNTRY);
    }

    @Override
    public String getLastName() {
        return getName(getName(), 0);
    }

    @Override
    public Bitmap getLastNameBitmap() {
        return getNameBitmap(0, NAME);
    }

    @Override
    public String getName() {
        return getField(NAME);
    }

    @Override
    public Bitmap getNameBitmap() {
        return getBitmapFromField(NAME);
    }

    @Override
    public String getNationality() {
        return getField(NATIONALITY);
    }

    @Override
    public Bitmap getNationalityBitmap() {
        return getBitmapFromField(NATIONALITY);
    }

    @Override
    public String getOptionalData() {
        return getField(OPTIONAL_DATA);
    }

    @Override
    public Bitmap getOptionalDataBitmap() {
        return getBitmapFromField(OPTIONAL_DATA);
    }

    @Override
    public boolean isCompositeCheckDigitCorrect() {
        // False whenever any part of getCompositeInput() or the composite digit was misread, so it
        // guards all three check-digit fields and the optional data together.
        return isCorrectCheckDigit(getCompositeInput(), getCompositeCheckDigit());
    }

    @Override
    @Deprecated
    public boolean isCompositeCheckDigitScoreHigh() {
        return isScoreHigh(COMPOSITE_CHECK_DIGIT);
    }

    @Override
    public boolean isDateOfBirthCheckDigitCorrect() {
        return isCorrectCheckDigit(getDateOfBirth(), getDateOfBirthCheckDigit());
    }

    @Override
    @Deprecated
    public boolean isDateOfBirthCheckDigitScoreHigh() {
        return isScoreHigh(DATE_OF_BIRTH_CHECK_DIGIT);
    }

    @Override
    @Deprecated
    public boolean isDateOfBirthScoreHigh() {
        return isScoreHigh(DATE_OF_BIRTH);
    }

    @Override
    public boolean isDateOfExpiryCheckDigitCorrect() {
        return isCorrectCheckDigit(getDateOfExpiry(), getDateOfExpiryCheckDigit());
    }

    @Override
    @Deprecated
    public boolean isDateOfExpiryCheckDigitScoreHigh() {
        return isScoreHigh(DATE_OF_EXPIRY_CHECK_DIGIT);
    }

    @Override
    @Deprecated
    public boolean isDateOfExpiryScoreHigh() {
        return isScoreHigh(DATE_OF_EXPIRY);
    }

    @Override
    @Deprecated
    public boolean isDocumentCodeScoreHigh() {
        return isScoreHigh(DOCUMENT_CODE);
    }

    @Override
    public boolean isDocumentNumberCheckDigitCorrect() {
        return isCorrectCheckDigit(getDocumentNumber(), getDocumentNumberCheckDigit());
    }

    @Override
    @Deprecated
    public boolean isDocumentNumberCheckDigitScoreHigh() {
        return documentNumberCheckDigitScoreHigh(DOCUMENT_NUMBER_CHECK_DIGIT, OPTIONAL_DATA);
    }

    @Override
    @Deprecated
    public boolean isDocumentNumberScoreHigh() {
        return documentNumberScoreHigh(DOCUMENT_NUMBER, DOCUMENT_NUMBER_CHECK_DIGIT, OPTIONAL_DATA);
    }

    @Override
    @Deprecated
    public boolean isFirstNameScoreHigh() {
        return isNameScoreHigh(NAME, 1);
    }

    @Override
    @Deprecated
    public boolean isGenderScoreHigh() {
        return isScoreHigh(GENDER);
    }

    @Override
    @Deprecated
    public boolean isIssuingCountryScoreHigh() {
        return isScoreHigh(ISSUING_COUNTRY);
    }

    @Override
    @Deprecated
    public boolean isLastNameScoreHigh() {
        return isNameScoreHigh(NAME, 0);
    }

    @Override
    @Deprecated
    public boolean isNameScoreHigh() {
        return isScoreHigh(NAME);
    }

    @Override
    @Deprecated
    public boolean isNationalityScoreHigh() {
        return isScoreHigh(NATIONALITY);
    }

    @Override
    @Deprecated
    public boolean isOptionalDataScoreHigh() {
        return isScoreHigh(OPTIONAL_DATA);
    }

    public void setCompositeCheckDigit(final String checkDigit) {
        setField(checkDigit, COMPOSITE_CHECK_DIGIT);
    }

    @Override
    public void setDateOfBirth(final String date) {
        setField(date, DATE_OF_BIRTH);
    }

    @Override
    public void setDateOfBirthCheckDigit(final String checkDigit) {
        setField(checkDigit, DATE_OF_BIRTH_CHECK_DIGIT);
    }

    @Override
    public void setDateOfExpiry(final String date) {
        setField(date, DATE_OF_EXPIRY);
    }

    @Override
    public void setDateOfExpiryCheckDigit(final String checkDigit) {
        setField(checkDigit, DATE_OF_EXPIRY_CHECK_DIGIT);
    }

    @Override
    public void setDocumentCode(final String documentCode) {
        setField(documentCode, DOCUMENT_CODE);
    }

    @Override
    public void setDocumentNumber(final String number) {
        // The number and its check digit are always written together because an extended number
        // moves characters into the check digit and optional data fields. The current check digit
        // is passed back unchanged.
        setDocumentNumberAndCheckDigit(DOCUMENT_NUMBER, DOCUMENT_NUMBER_CHECK_DIGIT, OPTIONAL_DATA, number, getDocumentNumberCheckDigit());
    }

    @Override
    public void setDocumentNumberCheckDigit(final String checkDigit) {
        setDocumentNumberAndCheckDigit(DOCUMENT_NUMBER, DOCUMENT_NUMBER_CHECK_DIGIT, OPTIONAL_DATA, getDocumentNumber(), checkDigit);
    }

    @Override
    public void setFirstName(final String name) {
        // The whole NAME field is rewritten from the new first name and the current last name, so
        // setting one part keeps the other.
        setField(toName(name, getLastName()), NAME, true);
    }

    @Override
    public void setGender(final String gender) {
        setField(gender, GENDER);
    }

    @Override
    public void setIssuingCountry(final String countryCode) {
        setField(countryCode, ISSUING_COUNTRY);
    }

    @Override
    public void setLastName(final String name) {
        // The whole NAME field is rewritten from the current first name and the new last name.
        setField(toName(getFirstName(), name), NAME, true);
    }

    @Override
    public void setName(final String name) {
        setField(name, NAME);
    }

    @Override
    public void setNationality(final String countryCode) {
        setField(countryCode, NATIONALITY);
    }

    @Override
    public void setOptionalData(final String data) {
        setField(data, OPTIONAL_DATA, true);
    }
}
