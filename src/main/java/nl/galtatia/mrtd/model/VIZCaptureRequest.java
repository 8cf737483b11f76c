package nl.galtatia.mrtd.model;

import java.io.Serializable;

/**
 * The requirements a VIZ page capture was started with.
 */
public class VIZCaptureRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String description;
    private Long allowManualCaptureAfter;
    private MRZValidation mrzValidation;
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

    public VIZCaptureRequest() {
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getAllowManualCaptureAfter() {
        return allowManualCaptureAfter;
    }

    public void setAllowManualCaptureAfter(Long allowManualCaptureAfter) {
        this.allowManualCaptureAfter = allowManualCaptureAfter;
    }

    public MRZValidation getMrzValidation() {
        return mrzValidation;
    }

    public void setMrzValidation(MRZValidation mrzValidation) {
        this.mrzValidation = mrzValidation;
    }

    public Boolean getRequireSharpImage() {
        return requireSharpImage;
    }

    public void setRequireSharpImage(Boolean requireSharpImage) {
        this.requireSharpImage = requireSharpImage;
    }

    public Boolean getRequireNoGlareOnDocument() {
        return requireNoGlareOnDocument;
    }

    public void setRequireNoGlareOnDocument(Boolean requireNoGlareOnDocument) {
        this.requireNoGlareOnDocument = requireNoGlareOnDocument;
    }

    public Boolean getRequireNoFingerOnDocument() {
        return requireNoFingerOnDocument;
    }

    public void setRequireNoFingerOnDocument(Boolean requireNoFingerOnDocument) {
        this.requireNoFingerOnDocument = requireNoFingerOnDocument;
    }

    public Boolean getRequireMRZ() {
        return requireMRZ;
    }

    public void setRequireMRZ(Boolean requireMRZ) {
        this.requireMRZ = requireMRZ;
    }

    public Boolean getRequireQRCode() {
        return requireQRCode;
    }

    public void setRequireQRCode(Boolean requireQRCode) {
        this.requireQRCode = requireQRCode;
    }

    public Boolean getRequireFaceImage() {
        return requireFaceImage;
    }

    public void setRequireFaceImage(Boolean requireFaceImage) {
        this.requireFaceImage = requireFaceImage;
    }

    public Boolean getAllowLoweringQualityRequirements() {
        return allowLoweringQualityRequirements;
    }

    public void setAllowLoweringQualityRequirements(Boolean allowLoweringQualityRequirements) {
        this.allowLoweringQualityRequirements = allowLoweringQualityRequirements;
    }

    public Boolean getAllowDisregardingMRZRequirement() {
        return allowDisregardingMRZRequirement;
    }

    public void setAllowDisregardingMRZRequirement(Boolean allowDisregardingMRZRequirement) {
        this.allowDisregardingMRZRequirement = allowDisregardingMRZRequirement;
    }

    public Boolean getAllowDisregardingQRCodeRequirement() {
        return allowDisregardingQRCodeRequirement;
    }

    public void setAllowDisregardingQRCodeRequirement(Boolean allowDisregardingQRCodeRequirement) {
        this.allowDisregardingQRCodeRequirement = allowDisregardingQRCodeRequirement;
    }

    public Boolean getAllowDisregardingFaceImageRequirement() {
        return allowDisregardingFaceImageRequirement;
    }

    public void setAllowDisregardingFaceImageRequirement(Boolean allowDisregardingFaceImageRequirement) {
        this.allowDisregardingFaceImageRequirement = allowDisregardingFaceImageRequirement;
    }

    /**
     * How far the MRZ on the page is validated.
     */
    public enum MRZValidation {
        NO_VALIDATION,
        ACCESS_CONTROL,
        FULL
    }

}
