package nl.galtatia.mrtd.model;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Builds {@link ICAODocumentContent}.
 */
public class ICAODocumentContentBuilder extends DocumentContentBuilder {

    private final ICAODocumentContent content;

    public ICAODocumentContentBuilder() {
        this.content = new ICAODocumentContent();
    }

    /**
     * Starts from a copy of the given content.
     */
    public ICAODocumentContentBuilder(ICAODocumentContent content) {
        this.content = content.copy();
    }

    @Override
    ICAODocumentContent content() {
        return content;
    }

    @Override
    public ICAODocumentContentBuilder withDateOfBirth(String dateOfBirth) {
        super.withDateOfBirth(dateOfBirth);
        return this;
    }

    @Override
    public ICAODocumentContentBuilder withDateOfExpiry(String dateOfExpiry) {
        super.withDateOfExpiry(dateOfExpiry);
        return this;
    }

    @Override
    public ICAODocumentContentBuilder withDateOfIssue(String dateOfIssue) {
        super.withDateOfIssue(dateOfIssue);
        return this;
    }

    @Override
    public ICAODocumentContentBuilder withDocumentNumber(String documentNumber) {
        super.withDocumentNumber(documentNumber);
        return this;
    }

    @Override
    public ICAODocumentContentBuilder withFullDateOfBirth(Date fullDateOfBirth) {
        super.withFullDateOfBirth(fullDateOfBirth);
        return this;
    }

    @Override
    public ICAODocumentContentBuilder withIssuingCountry(String issuingCountry) {
        super.withIssuingCountry(issuingCountry);
        return this;
    }

    @Override
    public ICAODocumentContentBuilder withInterpretedDateOfBirth(String interpretedDateOfBirth) {
        super.withInterpretedDateOfBirth(interpretedDateOfBirth);
        return this;
    }

    @Override
    public ICAODocumentContentBuilder withInterpretedDateOfExpiry(String interpretedDateOfExpiry) {
        super.withInterpretedDateOfExpiry(interpretedDateOfExpiry);
        return this;
    }

    @Override
    public ICAODocumentContentBuilder withInterpretedDateOfIssue(String interpretedDateOfIssue) {
        super.withInterpretedDateOfIssue(interpretedDateOfIssue);
        return this;
    }

    @Override
    public ICAODocumentContentBuilder withInterpretedIssuingCountry(String interpretedIssuingCountry) {
        super.withInterpretedIssuingCountry(interpretedIssuingCountry);
        return this;
    }

    @Override
    public ICAODocumentContentBuilder withIssuingAuthority(String issuingAuthority) {
        super.withIssuingAuthority(issuingAuthority);
        return this;
    }

    @Override
    public ICAODocumentContentBuilder withNameOfHolder(String nameOfHolder) {
        super.withNameOfHolder(nameOfHolder);
        return this;
    }

    @Override
    public ICAODocumentContentBuilder withPersonalNumber(String personalNumber) {
        super.withPersonalNumber(personalNumber);
        return this;
    }

    @Override
    public ICAODocumentContentBuilder withPrimaryIdentifier(String primaryIdentifier) {
        super.withPrimaryIdentifier(primaryIdentifier);
        return this;
    }

    @Override
    public ICAODocumentContentBuilder withSecondaryIdentifier(String secondaryIdentifier) {
        super.withSecondaryIdentifier(secondaryIdentifier);
        return this;
    }

    @Override
    public ICAODocumentContentBuilder withLDSVersion(String ldsVersion) {
        super.withLDSVersion(ldsVersion);
        return this;
    }

    @Override
    public ICAODocumentContentBuilder withDataGroupNumbers(Collection<Integer> dataGroupNumbers) {
        super.withDataGroupNumbers(dataGroupNumbers);
        return this;
    }

    @Override
    public ICAODocumentContentBuilder withFaceImage(FaceImage faceImage) {
        super.withFaceImage(faceImage);
        return this;
    }

    @Override
    public ICAODocumentContentBuilder clearFaceImages() {
        super.clearFaceImages();
        return this;
    }

    @Override
    public ICAODocumentContentBuilder withSignatureImage(Image signatureImage) {
        super.withSignatureImage(signatureImage);
        return this;
    }

    @Override
    public ICAODocumentContentBuilder clearSignatureImages() {
        super.clearSignatureImages();
        return this;
    }

    public ICAODocumentContentBuilder withDocumentCode(String documentCode) {
        content.documentCode = documentCode;
        return this;
    }

    public ICAODocumentContentBuilder withGender(ICAODocumentContent.Gender gender) {
        content.gender = gender;
        return this;
    }

    public ICAODocumentContentBuilder withCustodianInformation(String custodian) {
        content.custodian = custodian;
        return this;
    }

    public ICAODocumentContentBuilder withNationality(String nationality) {
        content.nationality = nationality;
        return this;
    }

    public ICAODocumentContentBuilder withInterpretedNationality(String interpretedNationality) {
        content.interpretedNationality = interpretedNationality;
        return this;
    }

    public ICAODocumentContentBuilder withUnicodeVersion(String unicodeVersion) {
        content.unicodeVersion = unicodeVersion;
        return this;
    }

    public ICAODocumentContentBuilder withMRZString(String mrzString) {
        content.mrzString = mrzString;
        return this;
    }

    public ICAODocumentContentBuilder withMRZPrimaryIdentifier(String mrzPrimaryIdentifier) {
        content.mrzPrimaryIdentifier = mrzPrimaryIdentifier;
        return this;
    }

    public ICAODocumentContentBuilder withMRZSecondaryIdentifier(String mrzSecondaryIdentifier) {
        content.mrzSecondaryIdentifier = mrzSecondaryIdentifier;
        return this;
    }

    public ICAODocumentContentBuilder withPlaceOfBirth(List<String> placeOfBirth) {
        content.placeOfBirth = placeOfBirth;
        return this;
    }

    public ICAODocumentContentBuilder withProfession(String profession) {
        content.profession = profession;
        return this;
    }

    public ICAODocumentContentBuilder withPermanentAddress(List<String> permanentAddress) {
        content.permanentAddress = permanentAddress;
        return this;
    }

    public ICAODocumentContentBuilder withTelephone(String telephone) {
        content.telephone = telephone;
        return this;
    }

    public ICAODocumentContentBuilder withTitle(String title) {
        content.title = title;
        return this;
    }

    public ICAODocumentContentBuilder withOtherNames(List<String> otherNames) {
        content.otherNames = otherNames;
        return this;
    }

    @Override
    public ICAODocumentContent build() {
        return content.copy();
    }
}
