package nl.galtatia.logging.data;

import java.io.Serializable;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * APDU counts, sizes and duration of one reader phase, with the reader status at its end.
 */
@Data
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class PerformanceMetric implements Serializable {

    private static final long serialVersionUID = 1L;

    public static PerformanceMetric create(Integer apduEventCount, Integer bytesReceived, Integer bytesSent,
                                           Integer duration, Integer maxCommandAPDUSize,
                                           Integer maxResponseAPDUSize, String readerStatus) {
        return new PerformanceMetric(apduEventCount, bytesReceived, bytesSent, duration, maxCommandAPDUSize,
                maxResponseAPDUSize, readerStatus);
    }

    private Integer apduEventCount;
    private Integer bytesReceived;
    private Integer bytesSent;
    private Integer duration;
    private Integer maxCommandAPDUSize;
    private Integer maxResponseAPDUSize;
    private String readerStatus;
}
