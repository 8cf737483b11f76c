package nl.galtatia.logging.data;

import java.io.Serializable;

import lombok.Data;

/**
 * The requirements a VIZ capture was started with, as logged.
 */
@Data
public class CaptureRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String description;
    private Long allowManualCaptureAfter;
    private String mrzValidation;
    private Boolean requireSharpImage;
    private Boolean requireNoGlareOnDocument;
    private Boolean requireNoFingerOnDocument;
    private Boolean requireMRZ;
    private Boolean requireQRCode;
    private Boolean requireFaceImage;
    private Boolean allowLoweringQualityRequirements;
    private Boolean allowDisregardingMRZRequirement;
    private Boolean allowDisregardingQRCodeRequirement;
    private Boolean allowDisregardingFaceImageRequirement;
}
