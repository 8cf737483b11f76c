package nl.galtatia.mrtd.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * Builds {@link DocumentContent}: each {@code with} method sets one field of the content being built
 * and returns the builder. Face and signature images are added one at a time.
 */
public abstract class DocumentContentBuilder {

    /**
     * @return the content being built
     */
    abstract DocumentContent content();

    public DocumentContentBuilder withDateOfBirth(String dateOfBirth) {
        content().dateOfBirth = dateOfBirth;
        return this;
    }

    public DocumentContentBuilder withDateOfExpiry(String dateOfExpiry) {
        content().dateOfExpiry = dateOfExpiry;
        return this;
    }

    public DocumentContentBuilder withDateOfIssue(String dateOfIssue) {
        content().dateOfIssue = dateOfIssue;
        return this;
    }

    public DocumentContentBuilder withDocumentNumber(String documentNumber) {
        content().documentNumber = documentNumber;
        return this;
    }

    public DocumentContentBuilder withFullDateOfBirth(Date fullDateOfBirth) {
        content().fullDateOfBirth = fullDateOfBirth;
        return this;
    }

    public DocumentContentBuilder withIssuingCountry(String issuingCountry) {
        content().issuingCountry = issuingCountry;
        return this;
    }

    public DocumentContentBuilder withInterpretedDateOfBirth(String interpretedDateOfBirth) {
        content().interpretedDateOfBirth = interpretedDateOfBirth;
        return this;
    }

    public DocumentContentBuilder withInterpretedDateOfExpiry(String interpretedDateOfExpiry) {
        content().interpretedDateOfExpiry = interpretedDateOfExpiry;
        return this;
    }

    public DocumentContentBuilder withInterpretedDateOfIssue(String interpretedDateOfIssue) {
        content().interpretedDateOfIssue = interpretedDateOfIssue;
        return this;
    }

    public DocumentContentBuilder withInterpretedIssuingCountry(String interpretedIssuingCountry) {
        content().interpretedIssuingCountry = interpretedIssuingCountry;
        return this;
    }

    public DocumentContentBuilder withIssuingAuthority(String issuingAuthority) {
        content().issuingAuthority = issuingAuthority;
        return this;
    }

    public DocumentContentBuilder withNameOfHolder(String nameOfHolder) {
        content().nameOfHolder = nameOfHolder;
        return this;
    }

    public DocumentContentBuilder withPersonalNumber(String personalNumber) {
        content().personalNumber = personalNumber;
        return this;
    }

    public DocumentContentBuilder withPrimaryIdentifier(String primaryIdentifier) {
        content().primaryIdentifier = primaryIdentifier;
        return this;
    }

    public DocumentContentBuilder withSecondaryIdentifier(String secondaryIdentifier) {
        content().secondaryIdentifier = secondaryIdentifier;
        return this;
    }

    public DocumentContentBuilder withLDSVersion(String ldsVersion) {
        content().ldsVersion = ldsVersion;
        return this;
    }

    public DocumentContentBuilder withDataGroupNumbers(Collection<Integer> dataGroupNumbers) {
        content().dataGroupNumbers = dataGroupNumbers == null ? null : new ArrayList<>(dataGroupNumbers);
        return this;
    }

    public DocumentContentBuilder withFaceImage(FaceImage faceImage) {
        content().faceImages.add(faceImage);
        return this;
    }

    public DocumentContentBuilder clearFaceImages() {
        content().faceImages.clear();
        return this;
    }

    public DocumentContentBuilder withSignatureImage(Image signatureImage) {
        content().signatureImages.add(signatureImage);
        return this;
    }

    public DocumentContentBuilder clearSignatureImages() {
        content().signatureImages.clear();
        return this;
    }

    /**
     * @return a copy of the content built so far; the builder can go on after this
     */
    public abstract DocumentContent build();
}
