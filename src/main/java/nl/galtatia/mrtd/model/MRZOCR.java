package nl.galtatia.mrtd.model;

import java.io.Serializable;

/**
 * Figures of the MRZ OCR step of a session.
 */
public class MRZOCR implements Serializable {

    private static final long serialVersionUID = 1L;

    private String documentType;
    private Boolean manualkeyUsed;
    private Boolean ocrUsed;
    private Dimension screenResolution;
    private Long totalScanTime;
    private Long seenLettersScanTime;

    public MRZOCR() {
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public void setManualkeyUsed(Boolean manualkeyUsed) {
        this.manualkeyUsed = manualkeyUsed;
    }

    public void setOcrUsed(Boolean ocrUsed) {
        this.ocrUsed = ocrUsed;
    }

    public void setScreenResolution(Dimension screenResolution) {
        this.screenResolution = screenResolution;
    }

    public void setTotalScanTime(Long totalScanTime) {
        this.totalScanTime = totalScanTime;
    }

    public void setSeenLettersScanTime(Long seenLettersScanTime) {
        this.seenLettersScanTime = seenLettersScanTime;
    }
}
