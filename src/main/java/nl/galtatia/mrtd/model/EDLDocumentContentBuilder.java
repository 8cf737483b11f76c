package nl.galtatia.mrtd.model;

import java.util.Collection;
import java.util.Date;

/**
 * Builds {@link EDLDocumentContent}, with its driving categories.
 */
public class EDLDocumentContentBuilder extends DocumentContentBuilder {

    private final EDLDocumentContent content;

    public EDLDocumentContentBuilder() {
        this.content = new EDLDocumentContent();
    }

    /**
     * Starts from a copy of the given content.
     */
    public EDLDocumentContentBuilder(EDLDocumentContent content) {
        this.content = content.copy();
    }

    @Override
    EDLDocumentContent content() {
        return content;
    }

    @Override
    public EDLDocumentContentBuilder withDateOfBirth(String dateOfBirth) {
        super.withDateOfBirth(dateOfBirth);
        return this;
    }

    @Override
    public EDLDocumentContentBuilder withDateOfExpiry(String dateOfExpiry) {
        super.withDateOfExpiry(dateOfExpiry);
        return this;
    }

    @Override
    public EDLDocumentContentBuilder withDateOfIssue(String dateOfIssue) {
        super.withDateOfIssue(dateOfIssue);
        return this;
    }

    @Override
    public EDLDocumentContentBuilder withDocumentNumber(String documentNumber) {
        super.withDocumentNumber(documentNumber);
        return this;
    }

    @Override
    public EDLDocumentContentBuilder withFullDateOfBirth(Date fullDateOfBirth) {
        super.withFullDateOfBirth(fullDateOfBirth);
        return this;
    }

    @Override
    public EDLDocumentContentBuilder withIssuingCountry(String issuingCountry) {
        super.withIssuingCountry(issuingCountry);
        return this;
    }

    @Override
    public EDLDocumentContentBuilder withInterpretedDateOfBirth(String interpretedDateOfBirth) {
        super.withInterpretedDateOfBirth(interpretedDateOfBirth);
        return this;
    }

    @Override
    public EDLDocumentContentBuilder withInterpretedDateOfExpiry(String interpretedDateOfExpiry) {
        super.withInterpretedDateOfExpiry(interpretedDateOfExpiry);
        return this;
    }

    @Override
    public EDLDocumentContentBuilder withInterpretedDateOfIssue(String interpretedDateOfIssue) {
        super.withInterpretedDateOfIssue(interpretedDateOfIssue);
        return this;
    }

    @Override
    public EDLDocumentContentBuilder withInterpretedIssuingCountry(String interpretedIssuingCountry) {
        super.withInterpretedIssuingCountry(interpretedIssuingCountry);
        return this;
    }

    @Override
    public EDLDocumentContentBuilder withIssuingAuthority(String issuingAuthority) {
        super.withIssuingAuthority(issuingAuthority);
        return this;
    }

    @Override
    public EDLDocumentContentBuilder withNameOfHolder(String nameOfHolder) {
        super.withNameOfHolder(nameOfHolder);
        return this;
    }

    @Override
    public EDLDocumentContentBuilder withPersonalNumber(String personalNumber) {
        super.withPersonalNumber(personalNumber);
        return this;
    }

    @Override
    public EDLDocumentContentBuilder withPrimaryIdentifier(String primaryIdentifier) {
        super.withPrimaryIdentifier(primaryIdentifier);
        return this;
    }

    @Override
    public EDLDocumentContentBuilder withSecondaryIdentifier(String secondaryIdentifier) {
        super.withSecondaryIdentifier(secondaryIdentifier);
        return this;
    }

    @Override
    public EDLDocumentContentBuilder withLDSVersion(String ldsVersion) {
        super.withLDSVersion(ldsVersion);
        return this;
    }

    @Override
    public EDLDocumentContentBuilder withDataGroupNumbers(Collection<Integer> dataGroupNumbers) {
        super.withDataGroupNumbers(dataGroupNumbers);
        return this;
    }

    @Override
    public EDLDocumentContentBuilder withFaceImage(FaceImage faceImage) {
        super.withFaceImage(faceImage);
        return this;
    }

    @Override
    public EDLDocumentContentBuilder clearFaceImages() {
        super.clearFaceImages();
        return this;
    }

    @Override
    public EDLDocumentContentBuilder withSignatureImage(Image signatureImage) {
        super.withSignatureImage(signatureImage);
        return this;
    }

    @Override
    public EDLDocumentContentBuilder clearSignatureImages() {
        super.clearSignatureImages();
        return this;
    }

    public EDLDocumentContentBuilder withCountryOfBirth(String countryOfBirth) {
        content.countryOfBirth = countryOfBirth;
        return this;
    }

    public EDLDocumentContentBuilder withNameOfHolderAlt1(String nameOfHolderAlt1) {
        content.nameOfHolderAlt1 = nameOfHolderAlt1;
        return this;
    }

    public EDLDocumentContentBuilder withNameOfHolderAlt2(String nameOfHolderAlt2) {
        content.nameOfHolderAlt2 = nameOfHolderAlt2;
        return this;
    }

    public EDLDocumentContentBuilder withPlaceOfBirth(String placeOfBirth) {
        content.placeOfBirth = placeOfBirth;
        return this;
    }

    public EDLDocumentContentBuilder withPlaceOfBirthAlt(String placeOfBirthAlt) {
        content.placeOfBirthAlt = placeOfBirthAlt;
        return this;
    }

    public EDLDocumentContentBuilder withSAIString(String saiString) {
        content.saiString = saiString;
        return this;
    }

    public EDLDocumentContentBuilder withSAIType(String saiType) {
        content.saiType = saiType;
        return this;
    }

    public EDLDocumentContentBuilder withFullDateOfIssue(Date fullDateOfIssue) {
        content.fullDateOfIssue = fullDateOfIssue;
        return this;
    }

    public EDLDocumentContentBuilder withFullDateOfExpiry(Date fullDateOfExpiry) {
        content.fullDateOfExpiry = fullDateOfExpiry;
        return this;
    }

    public EDLDocumentContentBuilder withCategory(CategoryInfo category) {
        content.categories.add(category);
        return this;
    }

    public EDLDocumentContentBuilder clearCategories() {
        content.categories.clear();
        return this;
    }

    @Override
    public EDLDocumentContent build() {
        return content.copy();
    }
}
