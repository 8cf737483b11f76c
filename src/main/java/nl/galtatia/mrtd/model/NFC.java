package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.List;

/**
 * Timing and tag information of the NFC part of a session.
 */
public class NFC implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long findTime;
    private Long readTime;
    private Integer readAttempts;
    private List<String> tagTechnology;
    private Boolean NFCTypeA;
    private Boolean NFCTypeB;
    private List<Long> tagFoundTimestamps;
    private List<Long> tagLostTimestamps;
    private boolean extendedLengthFallbackTriggered;
    private List<NFCAttempt> attempts;
    private NFCPerformanceMetrics nfcPerformanceMetrics;
    private NFCCommunicationStatusCodeCounts nfcCommunicationStatusCodeCounts;

    public NFC() {
    }

    public Long getFindTime() {
        return findTime;
    }

    public void setFindTime(Long findTime) {
        this.findTime = findTime;
    }

    public Long getReadTime() {
        return readTime;
    }

    public void setReadTime(Long readTime) {
        this.readTime = readTime;
    }

    public Integer getReadAttempts() {
        return readAttempts;
    }

    public void setReadAttempts(Integer readAttempts) {
        this.readAttempts = readAttempts;
    }

    public List<String> getTagTechnology() {
        return tagTechnology;
    }

    public void setTagTechnology(List<String> tagTechnology) {
        this.tagTechnology = tagTechnology;
    }

    public Boolean getNFCTypeA() {
        return NFCTypeA;
    }

    public void setNFCTypeA(Boolean NFCTypeA) {
        this.NFCTypeA = NFCTypeA;
    }

    public Boolean getNFCTypeB() {
        return NFCTypeB;
    }

    public void setNFCTypeB(Boolean NFCTypeB) {
        this.NFCTypeB = NFCTypeB;
    }

    public List<Long> getTagFoundTimestamps() {
        return tagFoundTimestamps;
    }

    public List<Long> getTagLostTimestamps() {
        return tagLostTimestamps;
    }

    public boolean isExtendedLengthFallbackTriggered() {
        return extendedLengthFallbackTriggered;
    }

    public List<NFCAttempt> getAttempts() {
        return attempts;
    }

    public NFCPerformanceMetrics getNfcPerformanceMetrics() {
        return nfcPerformanceMetrics;
    }

    public NFCCommunicationStatusCodeCounts getNfcCommunicationStatusCodeCounts() {
        return nfcCommunicationStatusCodeCounts;
    }

    public void setNfcCommunicationStatusCodeCounts(NFCCommunicationStatusCodeCounts nfcCommunicationStatusCodeCounts) {
        this.nfcCommunicationStatusCodeCounts = nfcCommunicationStatusCodeCounts;
    }
}
