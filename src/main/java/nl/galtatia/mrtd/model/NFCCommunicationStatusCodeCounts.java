package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.List;

/**
 * The status word counts of the phases of chip reading.
 */
public class NFCCommunicationStatusCodeCounts implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<NFCCommunicationStatusCodeCount> accessControl;
    private List<NFCCommunicationStatusCodeCount> ldsBuffering;
    private List<NFCCommunicationStatusCodeCount> verification;
    private List<NFCCommunicationStatusCodeCount> document;

    public NFCCommunicationStatusCodeCounts() {
    }

    public List<NFCCommunicationStatusCodeCount> getAccessControl() {
        return accessControl;
    }

    public List<NFCCommunicationStatusCodeCount> getLdsBuffering() {
        return ldsBuffering;
    }

    public List<NFCCommunicationStatusCodeCount> getVerification() {
        return verification;
    }

    public List<NFCCommunicationStatusCodeCount> getDocument() {
        return document;
    }
}
