/*
 * Models a two-row machine-readable zone on a vehicle registration document, with each field given
 * as a row, start and length descriptor. Getters, setters, bitmap crops and score queries all hand
 * one of these descriptors to the VehicleData base class, which holds the text and scores. Check
 * digits are validated per field and over a composite string built from four field and check-digit
 * pairs. merge folds a second read of the same zone into this one field by field, preferring the
 * other read's value whenever the base class judges it better.
 */
package nl.galtatia.ocr.engine.mrz.vehicle;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

import nl.galtatia.ocr.engine.OCRResult;
import nl.galtatia.ocr.engine.mrz.MRZData;
import nl.galtatia.ocr.engine.mrz.MRZField;
import nl.galtatia.ocr.engine.mrz.MachineReadableZone;

@Keep
@SuppressWarnings({"unused", "WeakerAccess"})
public final class VehicleFraData extends VehicleData {

    // Each field starts where the previous one on the same row ends, for example 0+2=2, 2+3=5,
    // 5+7=12. Shifting one offset means shifting every later field on that row.
    static final MRZField DOCUMENT_CODE = new MRZField(0, 0, 2);
    static final MRZField ISSUING_COUNTRY = new MRZField(0, 2, 3);
    static final MRZField REGISTRATION_NUMBER = new MRZField(0, 5, 7);
    static final MRZField REGISTRATION_NUMBER_CHECK_DIGIT = new MRZField(0, 12, 1);
    static final MRZField IDENTIFICATION_NUMBER = new MRZField(0, 13, 17);
    static final MRZField IDENTIFICATION_NUMBER_CHECK_DIGIT = new MRZField(0, 30, 1);
    static final MRZField DATE_OF_FIRST_REGISTRATION = new MRZField(0, 31, 6);
    static final MRZField DATE_OF_FIRST_REGISTRATION_CHECK_DIGIT = new MRZField(0, 37, 1);
    // Row 0 ends here at 38+6=44, so it spans positions 0 to 43.
    static final MRZField CATEGORY = new MRZField(0, 38, 6);
    // Row 1 restarts at position 0. It ends with the composite digit at 43, so both rows are 44
    // characters wide.
    static final MRZField CLASSIFICATION = new MRZField(1, 0, 4);
    static final MRZField BRAND = new MRZField(1, 4, 14);
    static final MRZField MODEL = new MRZField(1, 18, 13);
    static final MRZField DOCUMENT_NUMBER = new MRZField(1, 31, 11);
    static final MRZField DOCUMENT_NUMBER_CHECK_DIGIT = new MRZField(1, 42, 1);
    static final MRZField COMPOSITE_CHECK_DIGIT = new MRZField(1, 43, 1);

    // Concatenates the registration, identification, first-registration-date and document-number
    // fields, each followed by its own check digit, in row order. With full-width fields that is
    // 7+1+17+1+6+1+11+1=45 characters. Document code, country, category, classification, brand and
    // model are left out, so they never affect the composite digit.
    private String getCompositeInput() {

        String compositeCheckInput = "";
        compositeCheckInput += getRegistrationNumber();
        compositeCheckInput += getRegistrationNumberCheckDigit();
        compositeCheckInput += getIdentificationNumber();
        compositeCheckInput += getIdentificationNumberCheckDigit();
        compositeCheckInput += getDateOfFirstRegistration();
        compositeCheckInput += getDateOfFirstRegistrationCheckDigit();
        compositeCheckInput += getDocumentNumber();
        compositeCheckInput += getDocumentNumberCheckDigit();

        return compositeCheckInput;
    }

    // Passes only when the registration date and all four check digits pass isNumeric. It tests
    // exactly the fields that doAssumptions rewrites, so the two lists must be edited together.
    @Override
    public boolean assumptionsCorrect() {

        return
                isNumeric(getDateOfFirstRegistration(), true) &&
                        isNumeric(getRegistrationNumberCheckDigit(), true) &&
                        isNumeric(getIdentificationNumberCheckDigit(), true) &&
                        isNumeric(getDocumentNumberCheckDigit(), true) &&
                        isNumeric(getCompositeCheckDigit(), true);
    }

    // Runs each of the five fields through interpretAsNumeric and writes the result back through
    // the setter, replacing the stored text.
    @Override
    protected void doAssumptions() {

        setDateOfFirstRegistration(interpretAsNumeric(getDateOfFirstRegistration(), true));
        setRegistrationNumberCheckDigit(interpretAsNumeric(getRegistrationNumberCheckDigit(), true));
        setIdentificationNumberCheckDigit(interpretAsNumeric(getIdentificationNumberCheckDigit(), true));
        setDocumentNumberCheckDigit(interpretAsNumeric(getDocumentNumberCheckDigit(), true));
        setCompositeCheckDigit(interpretAsNumeric(getCompositeCheckDigit(), true));
    }

    // Leaves this object untouched and reports false when the other result is a different document
    // type. Otherwise it returns true if at least one field was copied over.
    @Override
    public boolean merge(MRZData other) {

        if (!(other instanceof VehicleFraData)) {

            return false;
        }

        // set when a field covered by a check digit was taken over from the other result
        boolean checkDigitsCorrect = false;
        // Set by every branch that copies a field, with or without a check digit, and returned as
        // the result.
        boolean updated = false;
        VehicleFraData otherClass = (VehicleFraData) other;

        // The composite digit is compared first, using both sides' composite correctness.
        // isCompositeCheckDigitCorrect is re-evaluated in every later comparison. Because this
        // object's own fields have changed by then, reordering these blocks can change which
        // values win.
        if (isNewFieldResultBetter(otherClass, COMPOSITE_CHECK_DIGIT, isCompositeCheckDigitCorrect(),
                otherClass.isCompositeCheckDigitCorrect())) {

            setCompositeCheckDigit(otherClass.getCompositeCheckDigit());
            setScores(otherClass.getScores(COMPOSITE_CHECK_DIGIT), COMPOSITE_CHECK_DIGIT);

            checkDigitsCorrect = true;
            updated = true;
        }

        // Document code and issuing country have no check digit, so the plain overload decides on
        // the field alone.
        if (isNewFieldResultBetter(otherClass, DOCUMENT_CODE )) {

            setDocumentCode(otherClass.getDocumentCode());
            setScores(otherClass.getScores(DOCUMENT_CODE), DOCUMENT_CODE);

            updated = true;
        }

        if (isNewFieldResultBetter(otherClass, ISSUING_COUNTRY )) {

            setIssuingCountry(otherClass.getIssuingCountry());
            setScores(otherClass.getScores(ISSUING_COUNTRY), ISSUING_COUNTRY);

            updated = true;
        }

        // The value and its check digit are copied as a pair, scores included, so this object
        // never holds a value checked against the other read's digit. The copy also changes this
        // object's composite input for the comparisons that follow.
        if (isNewFieldResultBetter(otherClass, REGISTRATION_NUMBER, REGISTRATION_NUMBER_CHECK_DIGIT,
                isCompositeCheckDigitCorrect(), otherClass.isCompositeCheckDigitCorrect())) {

            setRegistrationNumber(otherClass.getRegistrationNumber());
            setScores(otherClass.getScores(REGISTRATION_NUMBER), REGISTRATION_NUMBER);

            setRegistrationNumberCheckDigit(otherClass.getRegistrationNumberCheckDigit());
            setScores(otherClass.getScores(REGISTRATION_NUMBER_CHECK_DIGIT), REGISTRATION_NUMBER_CHECK_DIGIT);

            checkDigitsCorrect = true;
            updated = true;
        }

        // Same paired copy as the registration number, for the 17-character identification number
        // and its digit.
        if (isNewFieldResultBetter(otherClass, IDENTIFICATION_NUMBER, IDENTIFICATION_NUMBER_CHECK_DIGIT,
                isCompositeCheckDigitCorrect(), otherClass.isCompositeCheckDigitCorrect())) {

            setIdentificationNumber(otherClass.getIdentificationNumber());
            setScores(otherClass.getScores(IDENTIFICATION_NUMBER), IDENTIFICATION_NUMBER);

            setIdentificationNumberCheckDigit(otherClass.getIdentificationNumberCheckDigit());
            setScores(otherClass.getScores(IDENTIFICATION_NUMBER_CHECK_DIGIT), IDENTIFICATION_NUMBER_CHECK_DIGIT);

            checkDigitsCorrect = true;
            updated = true;
        }

        // Same paired copy for the six-character first registration date and its digit.
        if (isNewFieldResultBetter(otherClass, DATE_OF_FIRST_REGISTRATION, DATE_OF_FIRST_REGISTRATION_CHECK_DIGIT,
                isCompositeCheckDigitCorrect(), otherClass.isCompositeCheckDigitCorrect())) {

            setDateOfFirstRegistration(otherClass.getDateOfFirstRegistration());
            setScores(otherClass.getScores(DATE_OF_FIRST_REGISTRATION), DATE_OF_FIRST_REGISTRATION);

            setDateOfFirstRegistrationCheckDigit(otherClass.getDateOfFirstRegistrationCheckDigit());
            setScores(otherClass.getScores(DATE_OF_FIRST_REGISTRATION_CHECK_DIGIT), DATE_OF_FIRST_REGISTRATION_CHECK_DIGIT);

            checkDigitsCorrect = true;
            updated = true;
        }

        // Category, classification, brand and model carry no check digit and are compared on their
        // own.
        if (isNewFieldResultBetter(otherClass, CATEGORY)) {

            setCategory(otherClass.getCategory());
            setScores(otherClass.getScores(CATEGORY), CATEGORY);

            updated = true;
        }

        if (isNewFieldResultBetter(otherClass, CLASSIFICATION)) {

            setClassification(otherClass.getClassification());
            setScores(otherClass.getScores(CLASSIFICATION), CLASSIFICATION);

            updated = true;
        }

        if (isNewFieldResultBetter(otherClass, BRAND)) {

            setBrand(otherClass.getBrand());
            setScores(otherClass.getScores(BRAND), BRAND);

            updated = true;
        }

        if (isNewFieldResultBetter(otherClass, MODEL)) {

            setModel(otherClass.getModel());
            setScores(otherClass.getScores(MODEL), MODEL);

            updated = true;
        }

        // Document number is compared last. At that point this object's composite correctness
        // already reflects every pair copied above.
        if (isNewFieldResultBetter(otherClass, DOCUMENT_NUMBER, DOCUMENT_NUMBER_CHECK_DIGIT,
                isCompositeCheckDigitCorrect(), otherClass.isCompositeCheckDigitCorrect())) {

            setDocumentNumber(otherClass.getDocumentNumber());
            setScores(otherClass.getScores(DOCUMENT_NUMBER), DOCUMENT_NUMBER);

            setDocumentNumberCheckDigit(otherClass.getDocumentNumberCheckDigit());
            setScores(otherClass.getScores(DOCUMENT_NUMBER_CHECK_DIGIT), DOCUMENT_NUMBER_CHECK_DIGIT);

            checkDigitsCorrect = true;
            updated = true;
        }

        // The zone is swapped only when a check-digit-covered field came from the other read and
        // the other zone is an OCRResult. Calling through super uses the base class's
        // implementation of replaceMachineReadableZone.
        if (checkDigitsCorrect && other.getMachineReadableZone() instanceof OCRResult) {

            super.replaceMachineReadableZone(other);
        }

        return updated;
    }

    // Package-private and the class is final, so only code in this package can create instances.
    // The zone and the strict flag go straight to the base constructor.
    VehicleFraData(final MachineReadableZone zone, boolean isStrict) {

        super(zone, isStrict);
    }

    // Each string getter reads the text at its descriptor through getField. Each Bitmap getter
    // asks getBitmapFromField for the image area of the same descriptor.
    public String getBrand() {

        return getField(BRAND);
    }

    public Bitmap getBrandBitmap() {

        return getBitmapFromField(BRAND);
    }

    public String getCategory() {

        return getField(CATEGORY);
    }

    public Bitmap getCategoryBitmap() {

        return getBitmapFromField(CATEGORY);
    }

    public String getClassification() {

        return getField(CLASSIFICATION);
    }

    public Bitmap getClassificationBitmap() {

        return getBitmapFromField(CLASSIFICATION);
    }

    // Read by both merge and isCompositeCheckDigitCorrect, so its value decides which side wins
    // the composite comparison.
    public String getCompositeCheckDigit() {

        return getField(COMPOSITE_CHECK_DIGIT);
    }

    public Bitmap getCompositeCheckDigitBitmap() {

        return getBitmapFromField(COMPOSITE_CHECK_DIGIT);
    }

    public String getDateOfFirstRegistration() {

        return getField(DATE_OF_FIRST_REGISTRATION);
    }

    public Bitmap getDateOfFirstRegistrationBitmap() {

        return getBitmapFromField(DATE_OF_FIRST_REGISTRATION);
    }

    public String getDateOfFirstRegistrationCheckDigit() {

        return getField(DATE_OF_FIRST_REGISTRATION_CHECK_DIGIT);
    }

    public Bitmap getDateOfFirstRegistrationCheckDigitBitmap() {

        return getBitmapFromField(DATE_OF_FIRST_REGISTRATION_CHECK_DIGIT);
    }

    public String getDocumentCode() {

        return getField(DOCUMENT_CODE);
    }

    public Bitmap getDocumentCodeBitmap() {

        return getBitmapFromField(DOCUMENT_CODE);
    }

    public String getDocumentNumber() {

        return getField(DOCUMENT_NUMBER);
    }

    public Bitmap getDocumentNumberBitmap() {

        return getBitmapFromField(DOCUMENT_NUMBER);
    }

    public String getDocumentNumberCheckDigit() {

        return getField(DOCUMENT_NUMBER_CHECK_DIGIT);
    }

    public Bitmap getDocumentNumberCheckDigitBitmap() {

        return getBitmapFromField(DOCUMENT_NUMBER_CHECK_DIGIT);
    }

    public String getIdentificationNumber() {

        return getField(IDENTIFICATION_NUMBER);
    }

    public Bitmap getIdentificationNumberBitmap() {

        return getBitmapFromField(IDENTIFICATION_NUMBER);
    }

    public String getIdentificationNumberCheckDigit() {

        return getField(IDENTIFICATION_NUMBER_CHECK_DIGIT);
    }

    public Bitmap getIdentificationNumberCheckDigitBitmap() {

        return getBitmapFromField(IDENTIFICATION_NUMBER_CHECK_DIGIT);
    }

    public String getIssuingCountry() {

        return getField(ISSUING_COUNTRY);
    }

    public Bitmap getIssuingCountryBitmap() {

        return getBitmapFromField(ISSUING_COUNTRY);
    }

    public String getModel() {

        return getField(MODEL);
    }

    public Bitmap getModelBitmap() {

        return getBitmapFromField(MODEL);
    }

    public String getRegistrationNumber() {

        return getField(REGISTRATION_NUMBER);
    }

    public Bitmap getRegistrationNumberBitmap() {

        return getBitmapFromField(REGISTRATION_NUMBER);
    }

    public String getRegistrationNumberCheckDigit() {

        return getField(REGISTRATION_NUMBER_CHECK_DIGIT);
    }

    public Bitmap getRegistrationNumberCheckDigitBitmap() {

        return getBitmapFromField(REGISTRATION_NUMBER_CHECK_DIGIT);
    }

    // Each deprecated ScoreHigh method forwards a single descriptor to isScoreHigh in the base
    // class.
    @Deprecated
    public boolean isBrandScoreHigh() {

        return isScoreHigh(BRAND);
    }

    @Deprecated
    public boolean isCategoryScoreHigh() {

        return isScoreHigh(CATEGORY);
    }

    @Deprecated
    public boolean isClassificationScoreHigh() {

        return isScoreHigh(CLASSIFICATION);
    }

    // Recomputed on every call from getCompositeInput. Changing any of the eight composite fields,
    // including through merge or doAssumptions, can flip the result.
    public boolean isCompositeCheckDigitCorrect() {

        return isCorrectCheckDigit(getCompositeInput(), getCompositeCheckDigit());
    }

    @Deprecated
    public boolean isCompositeCheckDigitScoreHigh() {

        return isScoreHigh(COMPOSITE_CHECK_DIGIT);
    }

    // Validates the six-character date against its single check digit using the shared
    // isCorrectCheckDigit routine.
    public boolean isDateOfFirstRegistrationCheckDigitCorrect() {

        return isCorrectCheckDigit(getDateOfFirstRegistration(), getDateOfFirstRegistrationCheckDigit());
    }

    @Deprecated
    public boolean isDateOfFirstRegistrationCheckDigitScoreHigh() {

        return isScoreHigh(DATE_OF_FIRST_REGISTRATION_CHECK_DIGIT);
    }

    @Deprecated
    public boolean isDateOfFirstRegistrationScoreHigh() {

        return isScoreHigh(DATE_OF_FIRST_REGISTRATION);
    }

    @Deprecated
    public boolean isDocumentCodeScoreHigh() {

        return isScoreHigh(DOCUMENT_CODE);
    }

    // Covers the 11-character document number only. A wrong document number also fails the
    // composite check, because that number is part of the composite input.
    public boolean isDocumentNumberCheckDigitCorrect() {

        return isCorrectCheckDigit(getDocumentNumber(), getDocumentNumberCheckDigit());
    }

    @Deprecated
    public boolean isDocumentNumberCheckDigitScoreHigh() {

        return isScoreHigh(DOCUMENT_NUMBER_CHECK_DIGIT);
    }

    @Deprecated
    public boolean isDocumentNumberScoreHigh() {

        return isScoreHigh(DOCUMENT_NUMBER);
    }

    // Validates the 17-character identification number against its own digit.
    public boolean isIdentificationNumberCheckDigitCorrect() {

        return isCorrectCheckDigit(getIdentificationNumber(), getIdentificationNumberCheckDigit());
    }

    @Deprecated
    public boolean isIdentificationNumberCheckDigitScoreHigh() {

        return isScoreHigh(IDENTIFICATION_NUMBER_CHECK_DIGIT);
    }

    @Deprecated
    public boolean isIdentificationNumberScoreHigh() {

        return isScoreHigh(IDENTIFICATION_NUMBER);
    }

    @Deprecated
    public boolean isIssuingCountryScoreHigh() {

        return isScoreHigh(ISSUING_COUNTRY);
    }

    @Deprecated
    public boolean isModelScoreHigh() {

        return isScoreHigh(MODEL);
    }

    // Validates the 7-character registration number against its own digit.
    public boolean isRegistrationNumberCheckDigitCorrect() {

        return isCorrectCheckDigit(getRegistrationNumber(), getRegistrationNumberCheckDigit());
    }

    @Deprecated
    public boolean isRegistrationNumberCheckDigitScoreHigh() {

        return isScoreHigh(REGISTRATION_NUMBER_CHECK_DIGIT);
    }

    @Deprecated
    public boolean isRegistrationNumberScoreHigh() {

        return isScoreHigh(REGISTRATION_NUMBER);
    }

    // Brand, category, classification and model are the only setters that pass true as the third
    // argument. All other setters use the two-argument overload.
    public void setBrand(final String brand) {

        setField(brand, BRAND, true);
    }

    public void setCategory(final String category) {

        setField(category, CATEGORY, true);
    }

    public void setClassification(final String classification) {

        setField(classification, CLASSIFICATION, true);
    }

    // Changing this digit alters the outcome of isCompositeCheckDigitCorrect without touching any
    // composite input field.
    public void setCompositeCheckDigit(final String compositeCheckDigit) {

        setField(compositeCheckDigit, COMPOSITE_CHECK_DIGIT);
    }

    // Called by doAssumptions with the numeric interpretation, so the stored date may differ from
    // the text first read.
    public void setDateOfFirstRegistration(final String dateOfFirstRegistration) {

        setField(dateOfFirstRegistration, DATE_OF_FIRST_REGISTRATION);
    }

    public void setDateOfFirstRegistrationCheckDigit(final String dateOfFirstRegistrationCheckDigit) {

        setField(dateOfFirstRegistrationCheckDigit, DATE_OF_FIRST_REGISTRATION_CHECK_DIGIT);
    }

    // Document code and issuing country use the two-argument overload, like the number and
    // check-digit fields.
    public void setDocumentCode(final String documentCode) {

        setField(documentCode, DOCUMENT_CODE);
    }

    // The document number is part of the composite input, so setting it changes the composite
    // check.
    public void setDocumentNumber(final String documentNumber) {

        setField(documentNumber, DOCUMENT_NUMBER);
    }

    public void setDocumentNumberCheckDigit(final String documentNumberCheckDigit) {

        setField(documentNumberCheckDigit, DOCUMENT_NUMBER_CHECK_DIGIT);
    }

    public void setIdentificationNumber(final String identificationNumber) {

        setField(identificationNumber, IDENTIFICATION_NUMBER);
    }

    // Also rewritten by doAssumptions, which coerces it through interpretAsNumeric.
    public void setIdentificationNumberCheckDigit(final String identificationNumberCheckDigit) {

        setField(identificationNumberCheckDigit, IDENTIFICATION_NUMBER_CHECK_DIGIT);
    }

    public void setIssuingCountry(final String issuingCountry) {

        setField(issuingCountry, ISSUING_COUNTRY);
    }

    public void setModel(final String model) {

        setField(model, MODEL, true);
    }

    // The registration number starts the composite input, so any change here shifts every later
    // composite character.
    public void setRegistrationNumber(final String registrationNumber) {

        setField(registrationNumber, REGISTRATION_NUMBER);
    }

    // Checked by both isRegistrationNumberCheckDigitCorrect and the composite check, and coerced
    // to numeric by doAssumptions.
    public void setRegistrationNumberCheckDigit(final String registrationNumberCheckDigit) {

        setField(registrationNumberCheckDigit, REGISTRATION_NUMBER_CHECK_DIGIT);
    }
}
