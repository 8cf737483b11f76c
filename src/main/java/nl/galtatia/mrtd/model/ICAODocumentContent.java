package nl.galtatia.mrtd.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The content read from an ICAO travel document (MRZ, DG11 and DG12 fields and images).
 */
public class ICAODocumentContent extends DocumentContent {

    private static final long serialVersionUID = 1L;

    String documentCode;
    Gender gender;
    String custodian;
    String nationality;
    String interpretedNationality;
    String unicodeVersion;
    String mrzString;
    String mrzPrimaryIdentifier;
    String mrzSecondaryIdentifier;
    List<String> placeOfBirth;
    String profession;
    List<String> permanentAddress;
    String telephone;
    String title;
    List<String> otherNames;

    public ICAODocumentContent() {
    }

    ICAODocumentContent(ICAODocumentContent orig) {
        super(orig);
        documentCode = orig.documentCode;
        gender = orig.gender;
        custodian = orig.custodian;
        nationality = orig.nationality;
        interpretedNationality = orig.interpretedNationality;
        unicodeVersion = orig.unicodeVersion;
        mrzString = orig.mrzString;
        mrzPrimaryIdentifier = orig.mrzPrimaryIdentifier;
        mrzSecondaryIdentifier = orig.mrzSecondaryIdentifier;
        placeOfBirth = orig.placeOfBirth == null ? null : new ArrayList<>(orig.placeOfBirth);
        profession = orig.profession;
        permanentAddress = orig.permanentAddress == null ? null : new ArrayList<>(orig.permanentAddress);
        telephone = orig.telephone;
        title = orig.title;
        otherNames = orig.otherNames == null ? null : new ArrayList<>(orig.otherNames);
    }

    @Override
    public ICAODocumentContent copy() {
        return new ICAODocumentContent(this);
    }

    public String getDocumentCode() {
        return documentCode;
    }

    public Gender getGender() {
        return gender;
    }

    public String getCustodian() {
        return custodian;
    }

    public String getInterpretedNationality() {
        return interpretedNationality;
    }

    public List<String> getOtherNames() {
        return otherNames;
    }

    public List<String> getPermanentAddress() {
        return permanentAddress;
    }

    public List<String> getPlaceOfBirth() {
        return placeOfBirth;
    }

    public String getProfession() {
        return profession;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The holder's sex as printed on the document.
     */
    public enum Gender {
        MALE,
        FEMALE,
        UNKNOWN,
        UNSPECIFIED
    }
}
