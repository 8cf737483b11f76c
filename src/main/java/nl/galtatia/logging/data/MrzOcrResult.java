/*
 * Serializable record of one machine-readable-zone scan, with presence flags, counts, timings, the
 * screen resolution and the stop reason. Lombok @Data generates the getters, setters, equals and
 * hashCode from the fields. The hand-written toString replaces Lombok's version. Every field is a
 * wrapper or reference type, so a value left unset stays null.
 */
package nl.galtatia.logging.data;

import java.io.Serializable;

import lombok.Data;

@Data
public class MrzOcrResult implements Serializable {
    /**
     * A fixed serialVersionUID lets Java serialization accept changes it treats as compatible
     * without rejecting stored or sent instances.
     */
    private static final long serialVersionUID = 834141L;
    /**
     * Boolean wrapper fields hold null besides true and false, and Lombok names their getters with
     * get, such as getDateOfBirthPresent, not is.
     */
    private Boolean dateOfBirthPresent;
    public String yearOfBirth;
    private String dateOfExpiry;
    private String documentCode;
    private String documentType;
    private String documentVersion;
    private Boolean genderPresent;
    private String issuingStateOrOrganization;
    private Boolean issuingStateOrOrganizationEqualsNationality;
    private Boolean manualkeyUsed;
    private Integer mrzLineCount;
    private Integer mrzLineLength;
    private Boolean nationalityPresent;
    private Boolean ocrUsed;
    private Boolean perspectiveCorrected;
    private String ocrVersion;
    private Boolean optionalData1Present;
    private Boolean optionalData2Present;
    private Integer primaryIdentifierCount;
    private Boolean primaryIdentifierPresent;
    private Boolean qrUsed;
    /**
     * Serializing an instance whose screenResolution is not null requires DimensionLog to be
     * Serializable, otherwise Java throws NotSerializableException.
     */
    private DimensionLog screenResolution;
    private Integer secondaryIdentifierCount;
    private Boolean secondaryIdentifierPresent;
    private Long seenLettersScanTime;
    private String stopReason;
    private Long totalScanTime;

    @Override
    public String toString() {
        // The label is MRZOCR rather than the class name, null fields print as null, and
        // screenResolution prints through its own toString.
        return "MRZOCR(dateOfBirthPresent=" + dateOfBirthPresent + ", yearOfBirth=" + yearOfBirth + ", dateOfExpiry="
                + dateOfExpiry + ", documentCode=" + documentCode + ", documentType=" + documentType
                + ", documentVersion=" + documentVersion + ", genderPresent=" + genderPresent
                + ", issuingStateOrOrganization=" + issuingStateOrOrganization
                + ", issuingStateOrOrganizationEqualsNationality=" + issuingStateOrOrganizationEqualsNationality
                + ", manualkeyUsed=" + manualkeyUsed + ", mrzLineCount=" + mrzLineCount + ", mrzLineLength="
                + mrzLineLength + ", nationalityPresent=" + nationalityPresent + ", ocrUsed=" + ocrUsed
                + ", perspectiveCorrected=" + perspectiveCorrected + ", ocrVersion=" + ocrVersion
                + ", optionalData1Present=" + optionalData1Present + ", optionalData2Present=" + optionalData2Present
                + ", primaryIdentifierCount=" + primaryIdentifierCount + ", primaryIdentifierPresent="
                + primaryIdentifierPresent + ", qrUsed=" + qrUsed + ", screenResolution=" + screenResolution
                + ", secondaryIdentifierCount=" + secondaryIdentifierCount + ", secondaryIdentifierPresent="
                + secondaryIdentifierPresent + ", seenLettersScanTime=" + seenLettersScanTime + ", stopReason="
                + stopReason + ", totalScanTime=" + totalScanTime + ")";
    }
}
