package nl.galtatia.mrtd.model;

import java.io.Serializable;

/**
 * The identity of the document holder as consolidated from every source that contributed to it.
 * Each field keeps the contributed value its source was most confident of; of equally confident
 * contributions the latest one wins. A field nothing contributed to holds an empty value.
 */
public class ConsolidatedIdentityData implements Serializable {

    private static final long serialVersionUID = 1L;

    private ConsolidatedValue<String> documentCode = empty();
    private ConsolidatedValue<String> documentNumber = empty();
    private ConsolidatedValue<String> dateOfExpiry = empty();
    private ConsolidatedValue<String> issuingCountry = empty();
    private ConsolidatedValue<String> primaryIdentifier = empty();
    private ConsolidatedValue<String> secondaryIdentifier = empty();
    private ConsolidatedValue<String> nameOfHolder = empty();
    private ConsolidatedValue<String> personalNumber = empty();
    private ConsolidatedValue<String> placeOfBirth = empty();
    private ConsolidatedValue<String> dateOfBirth = empty();
    private ConsolidatedValue<ICAODocumentContent.Gender> gender = empty();
    private ConsolidatedValue<String> nationality = empty();
    private ConsolidatedValue<Status> chipVerification = empty();
    private ConsolidatedValue<OptionalStatus> chipCloneDetection = empty();
    private ConsolidatedValue<ApprovalStatus> visualVerification = empty();
    private ConsolidatedValue<MandatoryStatus> selfieVerificationStatus = empty();
    private ConsolidatedValue<String> selfieVerificationProfile = empty();

    public ConsolidatedIdentityData() {
    }

    private static <T extends Serializable> ConsolidatedValue<T> empty() {
        return new ConsolidatedValue<>(null, 0f, null);
    }

    /**
     * @return the contribution to keep: the new one unless the current one is more confident
     */
    private static <T extends Serializable> ConsolidatedValue<T> choose(ConsolidatedValue<T> current,
            ConsolidatedValue<T> contribution) {
        return contribution.getConfidence() >= current.getConfidence() ? contribution : current;
    }

    /**
     * @return a copy holding the same values
     */
    ConsolidatedIdentityData copy() {
        ConsolidatedIdentityData copy = new ConsolidatedIdentityData();
        copy.documentCode = documentCode;
        copy.documentNumber = documentNumber;
        copy.dateOfExpiry = dateOfExpiry;
        copy.issuingCountry = issuingCountry;
        copy.primaryIdentifier = primaryIdentifier;
        copy.secondaryIdentifier = secondaryIdentifier;
        copy.nameOfHolder = nameOfHolder;
        copy.personalNumber = personalNumber;
        copy.placeOfBirth = placeOfBirth;
        copy.dateOfBirth = dateOfBirth;
        copy.gender = gender;
        copy.nationality = nationality;
        copy.chipVerification = chipVerification;
        copy.chipCloneDetection = chipCloneDetection;
        copy.visualVerification = visualVerification;
        copy.selfieVerificationStatus = selfieVerificationStatus;
        copy.selfieVerificationProfile = selfieVerificationProfile;
        return copy;
    }

    public void contributeToDocumentCode(ConsolidatedValue<String> value) {
        documentCode = choose(documentCode, value);
    }

    public void contributeToDocumentNumber(ConsolidatedValue<String> value) {
        documentNumber = choose(documentNumber, value);
    }

    public void contributeToDateOfExpiry(ConsolidatedValue<String> value) {
        dateOfExpiry = choose(dateOfExpiry, value);
    }

    public void contributeToIssuingCountry(ConsolidatedValue<String> value) {
        issuingCountry = choose(issuingCountry, value);
    }

    public void contributeToPrimaryIdentifier(ConsolidatedValue<String> value) {
        primaryIdentifier = choose(primaryIdentifier, value);
    }

    public void contributeToSecondaryIdentifier(ConsolidatedValue<String> value) {
        secondaryIdentifier = choose(secondaryIdentifier, value);
    }

    public void contributeToNameOfHolder(ConsolidatedValue<String> value) {
        nameOfHolder = choose(nameOfHolder, value);
    }

    public void contributeToPersonalNumber(ConsolidatedValue<String> value) {
        personalNumber = choose(personalNumber, value);
    }

    public void contributeToPlaceOfBirth(ConsolidatedValue<String> value) {
        placeOfBirth = choose(placeOfBirth, value);
    }

    public void contributeToDateOfBirth(ConsolidatedValue<String> value) {
        dateOfBirth = choose(dateOfBirth, value);
    }

    public void contributeToGender(ConsolidatedValue<ICAODocumentContent.Gender> value) {
        gender = choose(gender, value);
    }

    public void contributeToNationality(ConsolidatedValue<String> value) {
        nationality = choose(nationality, value);
    }

    public void contributeToChipVerification(ConsolidatedValue<Status> value) {
        chipVerification = choose(chipVerification, value);
    }

    public void contributeToChipCloneDetection(ConsolidatedValue<OptionalStatus> value) {
        chipCloneDetection = choose(chipCloneDetection, value);
    }

    public void contributeToVisualVerification(ConsolidatedValue<ApprovalStatus> value) {
        visualVerification = choose(visualVerification, value);
    }

    public void contributeToSelfieVerificationStatus(ConsolidatedValue<MandatoryStatus> value) {
        selfieVerificationStatus = choose(selfieVerificationStatus, value);
    }

    public void contributeToSelfieVerificationProfile(ConsolidatedValue<String> value) {
        selfieVerificationProfile = choose(selfieVerificationProfile, value);
    }

    public ConsolidatedValue<String> getDateOfExpiry() {
        return dateOfExpiry;
    }

    public ConsolidatedValue<String> getIssuingCountry() {
        return issuingCountry;
    }

    public ConsolidatedValue<String> getPersonalNumber() {
        return personalNumber;
    }

    public ConsolidatedValue<String> getDateOfBirth() {
        return dateOfBirth;
    }

    public ConsolidatedValue<OptionalStatus> getChipCloneDetection() {
        return chipCloneDetection;
    }

    /**
     * Outcome of a check.
     */
    public enum Status {
        SUCCEEDED,
        FAILED
    }

    /**
     * Outcome of a check that must be done.
     */
    public enum MandatoryStatus {
        SUCCEEDED,
        FAILED
    }

    /**
     * Outcome of a check that may be left out.
     */
    public enum OptionalStatus {
        NOT_PERFORMED,
        SUCCEEDED,
        FAILED
    }

    /**
     * Outcome of a review.
     */
    public enum ApprovalStatus {
        APPROVED,
        REJECTED
    }
}
