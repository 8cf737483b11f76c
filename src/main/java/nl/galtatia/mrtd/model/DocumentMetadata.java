package nl.galtatia.mrtd.model;

import java.io.Serializable;

/**
 * What the document database says about the document: where its chip sits, whether
 * it is supported, and which access control and APDU limits apply.
 */
public class DocumentMetadata implements Serializable {

    private static final long serialVersionUID = 1L;

    private AccessControlLimitation accessControlLimitation;
    private Boolean extendedLengthAPDUFallbackSupport;
    private NFCReadLocation nfcReadLocation;
    private NFCChipSupport nfcChipSupport;
    private Source source;
    private Long creationTimestamp;

    public DocumentMetadata() {
    }

    public AccessControlLimitation getAccessControlLimitation() {
        return accessControlLimitation;
    }

    public Boolean getExtendedLengthAPDUFallbackSupport() {
        return extendedLengthAPDUFallbackSupport;
    }

    public NFCReadLocation getNfcReadLocation() {
        return nfcReadLocation;
    }

    public NFCChipSupport getNfcChipSupport() {
        return nfcChipSupport;
    }

    public Source getSource() {
        return source;
    }

    public Long getCreationTimestamp() {
        return creationTimestamp;
    }

    /**
     * Where the metadata came from.
     */
    public enum Source {
        CLIENT, SERVER
    }

}
