/*
 * Holds a scanned document's chip and source metadata as a serializable value object, with
 * nullable boxed fields so that any property can stay unset. The accessors and toString are
 * written out by hand, and Lombok supplies only the members still missing, among them equals and
 * hashCode over all six fields.
 */
package nl.galtatia.logging.data;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode
public class DocumentMetadata2 implements Serializable {

    /**
     * Fixed stream version; changing it makes previously serialized instances fail to deserialize
     * with InvalidClassException.
     */
    static final private long serialVersionUID = 132452L;

    /**
     * NFC chip support of the scanned document.
     */
    private String nfcChipSupport;
    /**
     * Location of the NFC chip read.
     */
    private String nfcReadLocation;
    /**
     * Access control limitation of the document.
     */
    private String accessControlLimitation;
    /**
     * Whether or not extended length APDU fallback is supported.
     */
    private Boolean extendedLengthAPDUFallbackSupport;
    /**
     * The source of the document data.
     */
    private String source;
    /**
     * Timestamp of document creation.
     */
    private Long creationTimestamp;

    public void setAccessControlLimitation(String accessControlLimitation) {
        this.accessControlLimitation = accessControlLimitation;
    }

    /**
     * Takes the value as given, with no unit or range check, and null is stored as unset.
     */
    public void setCreationTimestamp(Long creationTimestamp) {
        this.creationTimestamp = creationTimestamp;
    }

    /**
     * The boxed Boolean keeps three states: true, false, and null for not recorded.
     */
    public void setExtendedLengthAPDUFallbackSupport(Boolean extendedLengthAPDUFallbackSupport) {
        this.extendedLengthAPDUFallbackSupport = extendedLengthAPDUFallbackSupport;
    }

    public void setNfcChipSupport(String nfcChipSupport) {
        this.nfcChipSupport = nfcChipSupport;
    }

    public void setNfcReadLocation(String nfcReadLocation) {
        this.nfcReadLocation = nfcReadLocation;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getAccessControlLimitation()
    {
        return accessControlLimitation;
    }

    public Long getCreationTimestamp()
    {
        return creationTimestamp;
    }

    public Boolean getExtendedLengthAPDUFallbackSupport()
    {
        return extendedLengthAPDUFallbackSupport;
    }

    public String getNfcChipSupport()
    {
        return nfcChipSupport;
    }

    public String getNfcReadLocation()
    {
        return nfcReadLocation;
    }

    public String getSource()
    {
        return source;
    }

    @Override
    public String toString() {
        // Builds the text from the fields directly behind a fixed label, so null fields print as
        // "null", and renaming the class or a field does not change the output unless this string
        // is edited too.
        return "DocumentMetadata(nfcChipSupport=" + nfcChipSupport + ", nfcReadLocation=" + nfcReadLocation
                + ", accessControlLimitation=" + accessControlLimitation + ", extendedLengthAPDUFallbackSupport="
                + extendedLengthAPDUFallbackSupport + ", source=" + source + ", creationTimestamp=" + creationTimestamp
                + ")";
    }
}
