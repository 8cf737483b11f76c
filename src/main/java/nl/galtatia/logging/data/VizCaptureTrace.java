package nl.galtatia.logging.data;

import java.io.Serializable;
import java.util.Arrays;

import lombok.Data;

/**
 * Lombok supplies the getters, equals and hashCode; the setters and toString written below replace
 * the ones it would generate. Every timing field is a nullable Long, so any of them may be null
 * and prints as "null".
 */
@Data
public class VizCaptureTrace implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The resolution of the preview used during the VIZ capture
     */
    DimensionLog previewResolution;
    /**
     * The time before a document was detected
     */
    Long documentDetectedTime;
    /**
     * The time before a glare was detected
     */
    Long glareDetectedTime;
    /**
     * The time before a finger was detected
     */
    Long fingerDetectedTime;
    /**
     * The time before the document was sharp
     */
    Long sharpDocumentTime;
    /**
     * The time before an MRZ was detected
     */
    Long mrzDetectedTime;
    /**
     * The time before a valid MRZ was found
     */
    Long mrzValidTime;
    /**
     * The time before a faceImage was detected
     */
    Long faceImageDetectedTime;
    /**
     * The time before a QR code was detected
     */
    Long qrDetectedTime;
    /**
     * The time before a valid QR code was found
     */
    Long qrValidTime;
    /**
     * The raw VIZ trace log.
     */
    byte[] vizTraceLog;

    public void setDocumentDetectedTime(Long documentDetectedTime)
    {
        this.documentDetectedTime = documentDetectedTime;
    }

    public void setFaceImageDetectedTime(Long faceImageDetectedTime)
    {
        this.faceImageDetectedTime = faceImageDetectedTime;
    }

    public void setFingerDetectedTime(Long fingerDetectedTime)
    {
        this.fingerDetectedTime = fingerDetectedTime;
    }

    public void setGlareDetectedTime(Long glareDetectedTime)
    {
        this.glareDetectedTime = glareDetectedTime;
    }

    public void setMrzDetectedTime(Long mrzDetectedTime)
    {
        this.mrzDetectedTime = mrzDetectedTime;
    }

    public void setMrzValidTime(Long mrzValidTime)
    {
        this.mrzValidTime = mrzValidTime;
    }

    public void setPreviewResolution(DimensionLog previewResolution)
    {
        this.previewResolution = previewResolution;
    }

    public void setQrDetectedTime(Long qrDetectedTime)
    {
        this.qrDetectedTime = qrDetectedTime;
    }

    public void setQrValidTime(Long qrValidTime)
    {
        this.qrValidTime = qrValidTime;
    }

    public void setSharpDocumentTime(Long sharpDocumentTime)
    {
        this.sharpDocumentTime = sharpDocumentTime;
    }

    /**
     * Keeps the caller's array itself, not a copy, so later writes to that array show up in this
     * trace.
     */
    public void setVizTraceLog(byte[] vizTraceLog)
    {
        this.vizTraceLog = vizTraceLog;
    }

    /**
     * Arrays.toString prints the byte values instead of the array identity, and a null log prints
     * as "null". The label is fixed text, so renaming the class does not change the output.
     */
    @Override
    public String toString() {
        return "VIZCaptureTrace(previewResolution=" + previewResolution + ", documentDetectedTime="
                + documentDetectedTime + ", glareDetectedTime=" + glareDetectedTime + ", fingerDetectedTime="
                + fingerDetectedTime + ", sharpDocumentTime=" + sharpDocumentTime + ", mrzDetectedTime="
                + mrzDetectedTime + ", mrzValidTime=" + mrzValidTime + ", faceImageDetectedTime="
                + faceImageDetectedTime + ", qrDetectedTime=" + qrDetectedTime + ", qrValidTime=" + qrValidTime
                + ", vizTraceLog=" + Arrays.toString(vizTraceLog) + ")";
    }
}
