package nl.galtatia.mrtd.model;

import java.io.Serializable;

/**
 * Counters of one phase of chip reading.
 */
public class NFCPerformanceMetric implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer apduEventCount;
    private Integer bytesReceived;
    private Integer bytesSent;
    private Integer duration;
    private Integer maxCommandAPDUSize;
    private Integer maxResponseAPDUSize;
    private String readerStatus;

    public NFCPerformanceMetric() {
    }

    public Integer getApduEventCount() {
        return apduEventCount;
    }

    public Integer getBytesReceived() {
        return bytesReceived;
    }

    public Integer getBytesSent() {
        return bytesSent;
    }

    public Integer getDuration() {
        return duration;
    }

    public Integer getMaxCommandAPDUSize() {
        return maxCommandAPDUSize;
    }

    public Integer getMaxResponseAPDUSize() {
        return maxResponseAPDUSize;
    }

    public String getReaderStatus() {
        return readerStatus;
    }
}
