package nl.galtatia.logging.data;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * The NFC data gathered while finding and reading the chip.
 */
@Data
public class NfcData implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long findTime;
    private Long readTime;
    private Boolean NFCTypeA;
    private Boolean NFCTypeB;
    private Boolean extendedLengthFallbackTriggered;
    private long[] tagFoundTimestamps;
    private long[] tagLostTimestamps;
    private String[] tagTechnology;
    private Integer readAttempts;
    private List<NfcAttempt> attempts;
    /**
     * Created eagerly, like the nested objects of ChipInfo and LibConfiguration: the mapper fills
     * the instance it gets from the getter and creates none itself.
     */
    private PerformanceMetrics performanceMetrics = new PerformanceMetrics();
    private StatusCodeCounts statusCodeCounts;
}
