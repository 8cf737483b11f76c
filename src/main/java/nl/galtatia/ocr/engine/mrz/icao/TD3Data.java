package nl.galtatia.ocr.engine.mrz.icao;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

import nl.galtatia.ocr.engine.OCRResult;
import nl.galtatia.ocr.engine.mrz.MRZData;
import nl.galtatia.ocr.engine.mrz.MRZField;
import nl.galtatia.ocr.engine.mrz.MachineReadableZone;

/**
 * Class representing both lines of the MRZ when written in TD3 format.
 *
 * @see TDData
 */
@Keep
public final class TD3Data extends TDData {

    /**
     * The arguments read as line, start, length. Each line is covered without gaps up to 44
     * characters. The first holds code, country and name (2+3+39). The second ends with the
     * composite digit at index 43. Changing one width means moving every later start on that line.
     */
    static final MRZField DOCUMENT_CODE = new MRZField(0, 0, 2);
    static final MRZField ISSUING_COUNTRY = new MRZField(0, 2, 3);
    static final MRZField NAME = new MRZField(0, 5, 39);
    static final MRZField DOCUMENT_NUMBER = new MRZField(1, 0, 9);
    static final MRZField DOCUMENT_NUMBER_CHECK_DIGIT = new MRZField(1, 9, 1);
    static final MRZField NATIONALITY = new MRZField(1, 10, 3);
    static final MRZField DATE_OF_BIRTH = new MRZField(1, 13, 6);
    static final MRZField DATE_OF_BIRTH_CHECK_DIGIT = new MRZField(1, 19, 1);
    static final MRZField GENDER = new MRZField(1, 20, 1);
    static final MRZField DATE_OF_EXPIRY = new MRZField(1, 21, 6);
    static final MRZField DATE_OF_EXPIRY_CHECK_DIGIT = new MRZField(1, 27, 1);
    static final MRZField OPTIONAL_DATA = new MRZField(1, 28, 14);
    static final MRZField OPTIONAL_DATA_CHECK_DIGIT = new MRZField(1, 42, 1);
    static final MRZField COMPOSITE_CHECK_DIGIT = new MRZField(1, 43, 1);

    @Override
    protected void doAssumptions() {
        // Runs the shared assumptions first, then forces the composite digit to a numeric reading,
        // since it can only be a numeral. assumptionsCorrect() checks the same condition.
        super.doAssumptions();

        // Composite can only contain numerals
        setCompositeCheckDigit(interpretAsNumeric(getCompositeCheckDigit(), false));
    }

    /**
     * Returns the text relevant for the generation of the composite check digit.
     *
     * @return the input for the composite check digit generation
     */
    @Override
    protected String getCompositeInput() {
        // The composite input is concatenated in a fixed order: document number 9+1, birth date
        // 6+1, expiry date 6+1 and optional data 14+1. That gives 39 characters when every field
        // is full length. Nationality and gender are left out.
        StringBuilder input = new StringBuilder();
        input.append(getDocumentNumber());
        input.append(getDocumentNumberCheckDigit());
        input.append(getDateOfBirth());
        input.append(getDateOfBirthCheckDigit());
        input.append(getDateOfExpiry());
        input.append(getDateOfExpiryCheckDigit());
        input.append(getOptionalData());
        input.append(getOptionalDataCheckDigit());
        return input.toString();
    }

    /**
     * Unlike the other check-digit tests, this one also accepts an all-filler optional data field;
     * see the private overload.
     */
    public boolean isOptionalDataCheckDigitCorrect() {
        return isOptionalDataCheckDigitCorrect(getOptionalData(), getOptionalDataCheckDigit());
    }

    /**
     * Merge the other data with this data. Fields with low score will be replaced by fields
     * with a higher score.
     *
     * @param other The other data.
     * @return If one or more field was replaced.
     */
    @Override
    public boolean merge(MRZData other) {
        // Merging across formats is refused: nothing changes and false is returned.
        if (!(other instanceof TD3Data)) {
            return false;
        }

        TD3Data o = (TD3Data) other;

        boolean hasChanged = false;
        boolean mrzChanged = false;

        // getCompositeCheckDigit
        MRZField compositeCheckDigitField = COMPOSITE_CHECK_DIGIT;
        // The composite digit is merged first. isCompositeCheckDigitCorrect() recomputes from the
        // current fields on every call, so each later comparison sees this object's partly merged
        // state. Reordering these blocks can change which reading wins.
        if (isNewFieldResultBetter(o,
                compositeCheckDigitField,
                isCompositeCheckDigitCorrect(),
                o.isCompositeCheckDigitCorrect())) {
            this.setCompositeCheckDigit(o.getCompositeCheckDigit());
            // Scores travel with the copied value, so later merges compare against the score of
            // the reading this object actually holds.
            setScores(o.getScores(compositeCheckDigitField), compositeCheckDigitField);
            hasChanged = true;
            mrzChanged = true;
        }

        // getDocumentCode
        MRZField documentCodeField = DOCUMENT_CODE;
        // Document code, issuing country, gender, nationality and name are not part of the
        // composite input. They are compared without the composite flags and never set mrzChanged.
        if (isNewFieldResultBetter(o, documentCodeField)) {
            this.setDocumentCode(o.getDocumentCode());
            setScores(o.getScores(documentCodeField), documentCodeField);
            hasChanged = true;
        }

        // getIssuingCountry
        MRZField issuingCountryField = ISSUING_COUNTRY;
        if (isNewFieldResultBetter(o, issuingCountryField)) {
            this.setIssuingCountry(o.getIssuingCountry());
            setScores(o.getScores(issuingCountryField), issuingCountryField);
            hasChanged = true;
        }

        // getDocumentNumber, getDocumentNumberCheckDigit
        MRZField documentNumberField = DOCUMENT_NUMBER;
        MRZField documentNumberCheckField = DOCUMENT_NUMBER_CHECK_DIGIT;
        // The value and its check digit are judged and copied as a pair, scores included, so a
        // number is never left with the check digit from a different reading. The optional data,
        // date of birth and date of expiry blocks below follow the same rule.
        if (isNewFieldResultBetter(o,
                documentNumberField,
                documentNumberCheckField,
                isCompositeCheckDigitCorrect(),
                o.isCompositeCheckDigitCorrect())) {
            this.setDocumentNumber(o.getDocumentNumber());
            setScores(o.getScores(documentNumberField), documentNumberField);
            this.setDocumentNumberCheckDigit(o.getDocumentNumberCheckDigit());
            setScores(o.getScores(documentNumberCheckField), documentNumberCheckField);
            hasChanged = true;
            mrzChanged = true;
        }

        // getOptionalData, getOptionalDataCheckDigit
        MRZField optionalDataField = OPTIONAL_DATA;
        MRZField optionalDataCheckField = OPTIONAL_DATA_CHECK_DIGIT;
        if (isNewFieldResultBetter(o,
                optionalDataField,
                optionalDataCheckField,
                isCompositeCheckDigitCorrect(),
                o.isCompositeCheckDigitCorrect())) {
            this.setOptionalData(o.getOptionalData());
            setScores(o.getScores(optionalDataField), optionalDataField);
            this.setOptionalDataCheckDigit(o.getOptionalDataCheckDigit());
            setScores(o.getScores(optionalDataCheckField), optionalDataCheckField);
            hasChanged = true;
            mrzChanged = true;
        }

        // getDateOfBirth, getDateOfBirthCheckDigit
        MRZField birthField = DATE_OF_BIRTH;
        MRZField birthCheckField = DATE_OF_BIRTH_CHECK_DIGIT;
        if (isNewFieldResultBetter(o,
                birthField,
                birthCheckField,
                isCompositeCheckDigitCorrect(),
                o.isCompositeCheckDigitCorrect())) {
            this.setDateOfBirth(o.getDateOfBirth());
            setScores(o.getScores(birthField), birthField);
            this.setDateOfBirthCheckDigit(o.getDateOfBirthCheckDigit());
            setScores(o.getScores(birthCheckField), birthCheckField);
            hasChanged = true;
            mrzChanged = true;
        }

        // getGender
        MRZField genderField = GENDER;
        if (isNewFieldResultBetter(o, genderField)) {
            this.setGender(o.getGender());
            setScores(o.getScores(genderField), genderField);
            hasChanged = true;
        }

        // getDateOfExpiry, getDateOfExpiryCheckDigit
        MRZField expiryField = DATE_OF_EXPIRY;
        MRZField expiryCheckField = DATE_OF_EXPIRY_CHECK_DIGIT;
        if (isNewFieldResultBetter(o,
                expiryField,
                expiryCheckField,
                isCompositeCheckDigitCorrect(),
                o.isCompositeCheckDigitCorrect())) {
            this.setDateOfExpiry(o.getDateOfExpiry());
            setScores(o.getScores(expiryField), expiryField);
            this.setDateOfExpiryCheckDigit(o.getDateOfExpiryCheckDigit());
            setScores(o.getScores(expiryCheckField), expiryCheckField);
            hasChanged = true;
            mrzChanged = true;
        }

        // getNationality
        MRZField nationalityField = NATIONALITY;
        if (isNewFieldResultBetter(o, nationalityField)) {
            this.setNationality(o.getNationality());
            setScores(o.getScores(nationalityField), nationalityField);
            hasChanged = true;
        }

        // getName
        MRZField nameField = NAME;
        if (isNewFieldResultBetter(o, nameField)) {
            this.setName(o.getName());
            setScores(o.getScores(nameField), nameField);
            hasChanged = true;
        }

        // Only replacements of fields covered by the composite digit trigger
        // replaceMachineReadableZone. A merge that changes only name, code, country, nationality
        // or gender returns true without calling it.
        if (mrzChanged && other.getMachineReadableZone() instanceof OCRResult) {
            super.replaceMachineReadableZone(other);
        }
        return hasChanged;
    }

    /**
     * Accepts either a valid check digit or an optional data field made entirely of '<' fillers
     * with a check digit of "0" or "<". For example, fourteen '<' characters with check digit "<"
     * pass here even when the regular check fails.
     */
    private boolean isOptionalDataCheckDigitCorrect(String optionalData,
                                                    String optionalDataCheckDigit) {
        if (MRZData.isCorrectCheckDigit(optionalData, optionalDataCheckDigit)) {
            return true;
        }

        // Allow all filler characters in the optional data when the check digit is zero or filler
        for (int i = 0; i < optionalData.length(); ++i) {
            // Any non-filler character falls back to the regular check result, which has already
            // failed at this point. An empty string skips the loop, so only the check digit
            // decides.
            if (optionalData.charAt(i) != '<') {
                return false;
            }
        }
        return "0".equals(optionalDataCheckDigit) || "<".equals(optionalDataCheckDigit);
    }

    /**
     * Constructs a TD3Data object with the data from the supplied MachineReadableZone object.
     *
     * @param mrz             The MRZ, read from the image.
     * @param convertToString Flag passed on to the TDData constructor.
     */
    TD3Data(MachineReadableZone mrz, boolean convertToString) {
        // Package-private: instances are created only within this package.
        super(mrz, convertToString);
    }

    @Override
    public boolean assumptionsCorrect() {
        // Mirrors doAssumptions(). The extra rule on top of the shared checks is that the
        // composite digit is numeric.
        return super.assumptionsCorrect()
                && isNumeric(getCompositeCheckDigit(), false);
    }

    /**
     * @return Composite check digit
     */
    @Override
    public String getCompositeCheckDigit() {
        return getField(COMPOSITE_CHECK_DIGIT);
    }

    /**
     * @return Cropped bitmap of the composite check digit zone
     */
    @Override
    public Bitmap getCompositeCheckDigitBitmap() {
        return getBitmapFromField(COMPOSITE_CHECK_DIGIT);
    }

    /**
     * @return Date of birth
     */
    @Override
    public String getDateOfBirth() {
        return getField(DATE_OF_BIRTH);
    }

    /**
     * @return Cropped bitmap of the date of birth zone
     */
    @Override
    public Bitmap getDateOfBirthBitmap() {
        return getBitmapFromField(DATE_OF_BIRTH);
    }

    /**
     * @return Date of birth checking digit
     */
    @Override
    public String getDateOfBirthCheckDigit() {
        return getField(DATE_OF_BIRTH_CHECK_DIGIT);
    }

    /**
     * @return Cropped bitmap of the date of birth checking digit zone
     */
    @Override
    public Bitmap getDateOfBirthCheckDigitBitmap() {
        return getBitmapFromField(DATE_OF_BIRTH_CHECK_DIGIT);
    }

    /**
     * @return Date of expiry
     */
    @Override
    public String getDateOfExpiry() {
        return getField(DATE_OF_EXPIRY);
    }

    /**
     * @return Cropped bitmap of the date of expiry zone
     */
    @Override
    public Bitmap getDateOfExpiryBitmap() {
        return getBitmapFromField(DATE_OF_EXPIRY);
    }

    /**
     * @return Date of expiry checking digit
     */
    @Override
    public String getDateOfExpiryCheckDigit() {
        return getField(DATE_OF_EXPIRY_CHECK_DIGIT);
    }

    /**
     * @return Cropped bitmap of the date of expiry checking digit zone
     */
    @Override
    public Bitmap getDateOfExpiryCheckDigitBitmap() {
        return getBitmapFromField(DATE_OF_EXPIRY_CHECK_DIGIT);
    }

    /**
     * @return Document code
     */
    @Override
    public String getDocumentCode() {
        return getField(DOCUMENT_CODE);
    }

    /**
     * @return Cropped bitmap of the document code zone
     */
    @Override
    public Bitmap getDocumentCodeBitmap() {
        return getBitmapFromField(DOCUMENT_CODE);
    }

    /**
     * @return Document number
     */
    @Override
    public String getDocumentNumber() {
        return getField(DOCUMENT_NUMBER);
    }

    /**
     * @return Cropped bitmap of the document number zone
     */
    @Override
    public Bitmap getDocumentNumberBitmap() {
        return getBitmapFromField(DOCUMENT_NUMBER);
    }

    /**
     * @return Document number checking digit
     */
    @Override
    public String getDocumentNumberCheckDigit() {
        return getField(DOCUMENT_NUMBER_CHECK_DIGIT);
    }

    /**
     * @return Cropped bitmap of the document number checking digit zone
     */
    @Override
    public Bitmap getDocumentNumberCheckDigitBitmap() {
        return getBitmapFromField(DOCUMENT_NUMBER_CHECK_DIGIT);
    }

    /**
     * @return Holder first name
     */
    @Override
    public String getFirstName() {
        // The name field holds the last name first and then the first name, in the
        // lastname<<firstname layout. Index 1 selects the first name and index 0 the last name.
        return getName(getName(), 1);
    }

    /**
     * @return Cropped bitmap of the holder first name zone
     */
    @Override
    public Bitmap getFirstNameBitmap() {
        return getNameBitmap(1, NAME);
    }

    /**
     * @return Gender
     */
    @Override
    public String getGender() {
        return getField(GENDER);
    }

    /**
     * @return Cropped bitmap of the gender zone
     */
    @Override
    public Bitmap getGenderBitmap() {
        return getBitmapFromField(GENDER);
    }

    /**
     * @return Issuing country
     */
    @Override
    public String getIssuingCountry() {
        return getField(ISSUING_COUNTRY);
    }

    /**
     * @return Cropped bitmap of the issuing country zone
     */
    @Override
    public Bitmap getIssuingCountryBitmap() {
        return getBitmapFromField(ISSUING_COUNTRY);
    }

    /**
     * @return Holder last name
     */
    @Override
    public String getLastName() {
        return getName(getName(), 0);
    }

    /**
     * @return Cropped bitmap of the holder last name zone
     */
    @Override
    public Bitmap getLastNameBitmap() {
        return getNameBitmap(0, NAME);
    }

    /**
     * @return Full name of the holder
     */
    @Override
    public String getName() {
        return getField(NAME);
    }

    /**
     * @return Cropped bitmap of the full holder name zone
     */
    @Override
    public Bitmap getNameBitmap() {
        return getBitmapFromField(NAME);
    }

    /**
     * @return Nationality
     */
    @Override
    public String getNationality() {
        return getField(NATIONALITY);
    }

    /**
     * @return Cropped bitmap of the nationality zone
     */
    @Override
    public Bitmap getNationalityBitmap() {
        return getBitmapFromField(NATIONALITY);
    }

    /**
     * @return optional data field
     */
    @Override
    public String getOptionalData() {
        return getField(OPTIONAL_DATA);
    }

    /**
     * @return Cropped bitmap of the optional data field zone
     */
    @Override
    public Bitmap getOptionalDataBitmap() {
        return getBitmapFromField(OPTIONAL_DATA);
    }

    /**
     * @return optional data checking digit
     */
    public String getOptionalDataCheckDigit() {
        return getField(OPTIONAL_DATA_CHECK_DIGIT);
    }

    /**
     * @return Cropped bitmap of the optional data checking digit zone
     */
    public Bitmap getOptionalDataCheckDigitBitmap() {
        return getBitmapFromField(OPTIONAL_DATA_CHECK_DIGIT);
    }

    /**
     * @return Whether the composite check digit reported by the OCR engine is correct
     */
    @Override
    public boolean isCompositeCheckDigitCorrect() {
        // Recomputed from the current fields on each call, so any setter on a composite-covered
        // field can change the result.
        return MRZData.isCorrectCheckDigit(getCompositeInput(), getCompositeCheckDigit());
    }

    /**
     * @return Whether the composite check digit is probably correct based on the digit score
     */
    @Deprecated
    @Override
    public boolean isCompositeCheckDigitScoreHigh() {
        return isScoreHigh(COMPOSITE_CHECK_DIGIT);
    }

    /**
     * @return Whether the date of birth checking digit reported by the OCR engine is correct
     */
    @Override
    public boolean isDateOfBirthCheckDigitCorrect() {
        return MRZData.isCorrectCheckDigit(getDateOfBirth(), getDateOfBirthCheckDigit());
    }

    /**
     * @return Whether the date of birth checking digit is probably correct based on the digit score
     */
    @Deprecated
    @Override
    public boolean isDateOfBirthCheckDigitScoreHigh() {
        return isScoreHigh(DATE_OF_BIRTH_CHECK_DIGIT);
    }

    /**
     * @return Whether the date of birth is probably correct based on the digit score
     */
    @Deprecated
    @Override
    public boolean isDateOfBirthScoreHigh() {
        return isScoreHigh(DATE_OF_BIRTH);
    }

    /**
     * @return Whether the date of expiry checking digit reported by the OCR engine is correct
     */
    @Override
    public boolean isDateOfExpiryCheckDigitCorrect() {
        return MRZData.isCorrectCheckDigit(getDateOfExpiry(), getDateOfExpiryCheckDigit());
    }

    /**
     * @return Whether the date of expiry checking digit is probably correct based on the digit score
     */
    @Deprecated
    @Override
    public boolean isDateOfExpiryCheckDigitScoreHigh() {
        return isScoreHigh(DATE_OF_EXPIRY_CHECK_DIGIT);
    }

    /**
     * @return Whether the date of expiry is probably correct based on the digit score
     */
    @Deprecated
    @Override
    public boolean isDateOfExpiryScoreHigh() {
        return isScoreHigh(DATE_OF_EXPIRY);
    }

    /**
     * @return Whether the document code is probably correct based on the digit score
     */
    @Deprecated
    @Override
    public boolean isDocumentCodeScoreHigh() {
        return isScoreHigh(DOCUMENT_CODE);
    }

    /**
     * @return Whether the document number checking digit reported by the OCR engine is correct
     */
    @Override
    public boolean isDocumentNumberCheckDigitCorrect() {
        return MRZData.isCorrectCheckDigit(getDocumentNumber(), getDocumentNumberCheckDigit());
    }

    /**
     * @return Whether the document number checking digit is probably correct based on the
     * digit score
     */
    @Deprecated
    @Override
    public boolean isDocumentNumberCheckDigitScoreHigh() {
        return isScoreHigh(DOCUMENT_NUMBER_CHECK_DIGIT);
    }

    /**
     * @return Whether the document number is probably correct based on the digit score
     */
    @Deprecated
    @Override
    public boolean isDocumentNumberScoreHigh() {
        return isScoreHigh(DOCUMENT_NUMBER);
    }

    /**
     * @return Whether the holder first name is probably correct based on the digit score
     */
    @Deprecated
    @Override
    public boolean isFirstNameScoreHigh() {
        return isNameScoreHigh(NAME, 1);
    }

    /**
     * @return Whether the gender is probably correct based on the digit score
     */
    @Deprecated
    @Override
    public boolean isGenderScoreHigh() {
        return isScoreHigh(GENDER);
    }

    /**
     * @return Whether the issuing country code is probably correct based on the digit score
     */
    @Deprecated
    @Override
    public boolean isIssuingCountryScoreHigh() {
        return isScoreHigh(ISSUING_COUNTRY);
    }

    /**
     * @return Whether the holder last name is probably correct based on the digit score
     */
    @Deprecated
    @Override
    public boolean isLastNameScoreHigh() {
        return isNameScoreHigh(NAME, 0);
    }

    /**
     * @return Whether the full holder name is probably correct based on the digit score
     */
    @Deprecated
    @Override
    public boolean isNameScoreHigh() {
        return isScoreHigh(NAME);
    }

    /**
     * @return Whether the nationality is probably correct based on the digit score
     */
    @Deprecated
    @Override
    public boolean isNationalityScoreHigh() {
        return isScoreHigh(NATIONALITY);
    }

    /**
     * @return Whether the optional data checking is probably correct based on the digit score
     */
    @Deprecated
    public boolean isOptionalDataCheckDigitScoreHigh() {
        return isScoreHigh(OPTIONAL_DATA_CHECK_DIGIT);
    }

    /**
     * @return Whether the optional data is probably correct based on the digit score
     */
    @Deprecated
    @Override
    public boolean isOptionalDataScoreHigh() {
        return isScoreHigh(OPTIONAL_DATA);
    }

    /**
     * Sets the composite check digit.
     *
     * @param compositeCheckDigit The composite check digit to set
     */
    public void setCompositeCheckDigit(String compositeCheckDigit) {
        setField(compositeCheckDigit, COMPOSITE_CHECK_DIGIT);
    }

    /**
     * Sets date of birth of the holder.
     *
     * @param dateOfBirth The date of birth to set
     */
    @Override
    public void setDateOfBirth(String dateOfBirth) {
        setField(dateOfBirth, DATE_OF_BIRTH);
    }

    /**
     * Sets the checking digit of the date of birth.
     *
     * @param dateOfBirthCheckDigit The date of birth check digit to set
     */
    @Override
    public void setDateOfBirthCheckDigit(String dateOfBirthCheckDigit) {
        setField(dateOfBirthCheckDigit, DATE_OF_BIRTH_CHECK_DIGIT);
    }

    /**
     * Sets the date of expiry of the document.
     *
     * @param dateOfExpiry The date of expiry to set
     */
    @Override
    public void setDateOfExpiry(String dateOfExpiry) {
        setField(dateOfExpiry, DATE_OF_EXPIRY);
    }

    /**
     * Sets the checking digit of the date of expiry.
     *
     * @param dateOfExpiryCheckDigit The date of expiry check digit to set
     */
    @Override
    public void setDateOfExpiryCheckDigit(String dateOfExpiryCheckDigit) {
        setField(dateOfExpiryCheckDigit, DATE_OF_EXPIRY_CHECK_DIGIT);
    }

    /**
     * Sets the document code.
     *
     * @param documentCode The document code to set
     */
    @Override
    public void setDocumentCode(String documentCode) {
        setField(documentCode, DOCUMENT_CODE);
    }

    /**
     * Sets the document number.
     *
     * @param documentNumber The document number to set
     */
    @Override
    public void setDocumentNumber(String documentNumber) {
        setField(documentNumber, DOCUMENT_NUMBER);
    }

    /**
     * Sets the checking digit of the document number.
     *
     * @param documentNumberCheckDigit The document number check digit to set
     */
    @Override
    public void setDocumentNumberCheckDigit(String documentNumberCheckDigit) {
        setField(documentNumberCheckDigit, DOCUMENT_NUMBER_CHECK_DIGIT);
    }

    /**
     * Updates first name of the holder.
     *
     * @param firstname The first name to set
     */
    @Override
    public void setFirstName(String firstname) {
        // Rebuilds the whole name field from the new first name and the current last name.
        // setLastName does the reverse, so either setter keeps the other part intact.
        setField(toName(firstname, getLastName()), NAME, true);
    }

    /**
     * Sets the gender of the holder.
     *
     * @param gender The gender to set
     */
    @Override
    public void setGender(String gender) {
        setField(gender, GENDER);
    }

    /**
     * Sets the issuing country.
     *
     * @param issuingCountry The issuing country to set
     */
    @Override
    public void setIssuingCountry(String issuingCountry) {
        setField(issuingCountry, ISSUING_COUNTRY);
    }

    /**
     * Updates last name of the holder.
     *
     * @param lastname The last name to set
     */
    @Override
    public void setLastName(String lastname) {
        setField(toName(getFirstName(), lastname), NAME, true);
    }

    /**
     * Updates first and last name of the holder.
     *
     * @param name The full name to set with the default format tags: lastname<<firstname<<<...
     */
    @Override
    public void setName(String name) {
        setField(name, NAME);
    }

    /**
     * Sets the nationality of the holder.
     *
     * @param nationality The nationality to set
     */
    @Override
    public void setNationality(String nationality) {
        setField(nationality, NATIONALITY);
    }

    /**
     * Sets the optional data field of the document.
     *
     * @param optionalData The optionaldata field to set
     */
    @Override
    public void setOptionalData(String optionalData) {
        setField(optionalData, OPTIONAL_DATA, true);
    }

    /**
     * Sets the checking digit of the optional data field.
     *
     * @param optionalDataCheckDigit The optional data check digit to set
     */
    public void setOptionalDataCheckDigit(String optionalDataCheckDigit) {
        setField(optionalDataCheckDigit, OPTIONAL_DATA_CHECK_DIGIT);
    }

}
