package nl.galtatia.logging.data;

import java.io.Serializable;

import lombok.Data;

/**
 * The outcome of a VIZ capture, as logged.
 */
@Data
public class CaptureResult2 implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long documentCapturedAfter;
    private Long documentFirstSeenAfter;
    private Integer numberOfFullResAttempts;
    private DimensionLog dimension;
    private Integer fileSize;
    private String pageCaptureConfigurationName;
    private MrzOcrResult mrzOcrResult;
    /**
     * Captured content; ClientServerSession clears it before a log message is sent to the server.
     */
    private byte[] captureData;
}
