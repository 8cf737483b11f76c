package nl.galtatia.mrtd.model;

import java.io.Serializable;

/**
 * Timing and size figures of a VIZ page capture.
 */
public class VIZCaptureResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private Dimension dimension;
    private Long documentCapturedAfter;
    private Long documentFirstSeenAfter;
    private Integer numberOfFullResAttempts;
    private Integer fileSize;
    private String pageCaptureConfigurationName;

    public VIZCaptureResult() {
    }

    public Dimension getDimension() {
        return dimension;
    }

    public void setDimension(Dimension dimension) {
        this.dimension = dimension;
    }

    public Long getDocumentCapturedAfter() {
        return documentCapturedAfter;
    }

    public void setDocumentCapturedAfter(Long documentCapturedAfter) {
        this.documentCapturedAfter = documentCapturedAfter;
    }

    public Long getDocumentFirstSeenAfter() {
        return documentFirstSeenAfter;
    }

    public void setDocumentFirstSeenAfter(Long documentFirstSeenAfter) {
        this.documentFirstSeenAfter = documentFirstSeenAfter;
    }

    public Integer getNumberOfFullResAttempts() {
        return numberOfFullResAttempts;
    }

    public void setNumberOfFullResAttempts(Integer numberOfFullResAttempts) {
        this.numberOfFullResAttempts = numberOfFullResAttempts;
    }

    public Integer getFileSize() {
        return fileSize;
    }

    public void setFileSize(Integer fileSize) {
        this.fileSize = fileSize;
    }

    public String getPageCaptureConfigurationName() {
        return pageCaptureConfigurationName;
    }

    public void setPageCaptureConfigurationName(String pageCaptureConfigurationName) {
        this.pageCaptureConfigurationName = pageCaptureConfigurationName;
    }
}
