package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The content read from a document, as far as ICAO travel documents and EU driving licences have
 * it in common. Built by a {@link DocumentContentBuilder}.
 */
public abstract class DocumentContent implements Serializable {

    private static final long serialVersionUID = 1L;

    String dateOfBirth;
    String dateOfExpiry;
    String dateOfIssue;
    String documentNumber;
    Date fullDateOfBirth;
    String issuingCountry;
    String interpretedDateOfBirth;
    String interpretedDateOfExpiry;
    String interpretedDateOfIssue;
    String interpretedIssuingCountry;
    String issuingAuthority;
    String nameOfHolder;
    String personalNumber;
    String primaryIdentifier;
    String secondaryIdentifier;
    List<Integer> dataGroupNumbers;
    String ldsVersion;
    List<FaceImage> faceImages = new ArrayList<>();
    List<Image> signatureImages = new ArrayList<>();

    DocumentContent() {
    }

    /**
     * Copies the common fields of another content. The lists are copied; the images in them are
     * shared.
     */
    DocumentContent(DocumentContent orig) {
        dateOfBirth = orig.dateOfBirth;
        dateOfExpiry = orig.dateOfExpiry;
        dateOfIssue = orig.dateOfIssue;
        documentNumber = orig.documentNumber;
        fullDateOfBirth = orig.fullDateOfBirth;
        issuingCountry = orig.issuingCountry;
        interpretedDateOfBirth = orig.interpretedDateOfBirth;
        interpretedDateOfExpiry = orig.interpretedDateOfExpiry;
        interpretedDateOfIssue = orig.interpretedDateOfIssue;
        interpretedIssuingCountry = orig.interpretedIssuingCountry;
        issuingAuthority = orig.issuingAuthority;
        nameOfHolder = orig.nameOfHolder;
        personalNumber = orig.personalNumber;
        primaryIdentifier = orig.primaryIdentifier;
        secondaryIdentifier = orig.secondaryIdentifier;
        dataGroupNumbers = orig.dataGroupNumbers == null ? null : new ArrayList<>(orig.dataGroupNumbers);
        ldsVersion = orig.ldsVersion;
        faceImages = new ArrayList<>(orig.faceImages);
        signatureImages = new ArrayList<>(orig.signatureImages);
    }

    /**
     * @return a copy of this content, of the same class
     */
    public abstract DocumentContent copy();

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getDateOfExpiry() {
        return dateOfExpiry;
    }

    public String getDateOfIssue() {
        return dateOfIssue;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    public String getIssuingCountry() {
        return issuingCountry;
    }

    public String getInterpretedIssuingCountry() {
        return interpretedIssuingCountry;
    }

    public String getInterpretedDateOfExpiry() {
        return interpretedDateOfExpiry;
    }

    public String getIssuingAuthority() {
        return issuingAuthority;
    }

    public String getNameOfHolder() {
        return nameOfHolder;
    }

    public String getPersonalNumber() {
        return personalNumber;
    }

    public String getPrimaryIdentifier() {
        return primaryIdentifier;
    }

    public String getSecondaryIdentifier() {
        return secondaryIdentifier;
    }

    public List<Integer> getDataGroupNumbers() {
        return dataGroupNumbers;
    }

    public String getLDSVersion() {
        return ldsVersion;
    }

    public List<FaceImage> getFaceImages() {
        return faceImages;
    }

    public List<Image> getSignatureImages() {
        return signatureImages;
    }
}
