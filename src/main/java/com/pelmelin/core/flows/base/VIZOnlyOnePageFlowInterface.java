package com.pelmelin.core.flows.base;

import androidx.annotation.Keep;

import com.pelmelin.core.configuration.FeatureRequirement;
import com.pelmelin.core.configuration.MRZValidation;
import com.pelmelin.core.configuration.PageType;

import java.util.List;

/**
 * An interface for configuring support of possible document page types with the one-page
 * VIZ processing extension of {@link VIZFlowInterface}
 */
@Keep
public interface VIZOnlyOnePageFlowInterface extends VIZFlowInterface {
    /**
     * Sets the allowed document page types for the flow.
     *
     * @param allowedPageTypes A variable number for allowed page types for the flow
     * @return The current instance of the flow
     */
    VIZOnlyOnePageFlowInterface setAllowedPageTypes(PageType... allowedPageTypes);

    /**
     * Sets the allowed document page types for the flow.
     *
     * @param allowedPageTypes A list of allowed page types for the flow
     * @return The current instance of the flow
     */
    VIZOnlyOnePageFlowInterface setAllowedPageTypes(List<PageType> allowedPageTypes);

    /**
     * Sets how long to wait before allowing manual capture
     *
     * @param allowManualCaptureAfter How long to wait before allowing manual capture
     * @return The current instance of the flow
     */
    VIZOnlyOnePageFlowInterface setAllowManualCaptureAfterTimeout(long allowManualCaptureAfter);

    /**
     * @return The allowed document page types for the flow
     */
    List<PageType> getAllowedPageTypes();

    /**
     * @return How long to wait before allowing manual capture
     */
    long allowManualCaptureAfterTimeout();

    /**
     * Sets the feature requirement for processing of the MRZ (Machine Readable Zone)
     *
     * @param mrzFeatureRequirement The feature requirement
     * @return The current instance of the flow
     */
    VIZOnlyOnePageFlowInterface setMRZFeatureRequirement(FeatureRequirement mrzFeatureRequirement);

    /**
     * Sets the feature requirement for processing of a QRCode
     *
     * @param qrCodeFeatureRequirement The feature requirement
     * @return The current instance of the flow
     */
    VIZOnlyOnePageFlowInterface setQRCodeFeatureRequirement(FeatureRequirement qrCodeFeatureRequirement);

    /**
     * Sets the feature requirement for processing of the face image detected
     *
     * @param faceImageFeatureRequirement The feature requirement
     * @return The current instance of the flow
     */
    VIZOnlyOnePageFlowInterface setFaceImageFeatureRequirement(FeatureRequirement faceImageFeatureRequirement);


    /**
     * Sets whether or not to require sharp images as strict requirement
     *
     * @param shouldRequireSharpImage If true then sharp images will be required otherwise they won't be required
     * @return The current instance of the flow
     */
    VIZOnlyOnePageFlowInterface setShouldRequireSharpImage(boolean shouldRequireSharpImage);

    /**
     * Sets whether or not to require no glare as strict requirement
     *
     * @param shouldRequireNoGlareOnDocument If true then no glare will be required otherwise it wont be required
     * @return The current instance of the flow
     */
    VIZOnlyOnePageFlowInterface setShouldRequireNoGlareOnDocument(boolean shouldRequireNoGlareOnDocument);

    /**
     * Sets whether or not to require no fingers on the document as strict requirement
     *
     * @param shouldRequireNoFingerOnDocument If true then no fingers requirement will be applied otherwise it wont be used
     * @return The current instance of the flow
     */
    VIZOnlyOnePageFlowInterface setShouldRequireNoFingerOnDocument(boolean shouldRequireNoFingerOnDocument);

    /**
     * Sets the MRZValidation to use for MRZ values
     *
     * @param mrzValidation The MRZValidation that will be used for MRZ values
     * @return The current instance of the flow
     */
    VIZOnlyOnePageFlowInterface setMRZValidation(MRZValidation mrzValidation);

    /**
     * Sets whether or not to allow lowering the quality requirements
     *
     * @param shouldAllowLoweringQualityRequirements Whether or not to allow lowering the quality requirements
     * @return The current instance of the flow
     */
    VIZOnlyOnePageFlowInterface setShouldAllowLoweringQualityRequirements(boolean shouldAllowLoweringQualityRequirements);

    /**
     * @return The feature requirement for processing of the MRZ (Machine Readable Zone)
     */
    FeatureRequirement getMRZFeatureRequirement();

    /**
     * @return The feature requirement for processing of a QRCode
     */
    FeatureRequirement getQRCodeFeatureRequirement();

    /**
     * @return The feature requirement for processing of the face image
     */
    FeatureRequirement getFaceImageFeatureRequirement();

    /**
     * @return Returns whether or not to require no glare as strict requirement
     */
    boolean shouldRequireNoGlareOnDocument();

    /**
     * @return Returns whether or not to require no fingers on the document as strict requirement
     */
    boolean shouldRequireNoFingerOnDocument();

    /**
     * @return Returns whether or not to require sharp images as strict requirement
     */
    boolean shouldRequireSharpImage();

    /**
     * @return The MRZValidation that will be used for MRZ values
     */
    MRZValidation getMRZValidation();

    /**
     * @return Returns whether or not to allow lowering the quality requirements
     */
    boolean shouldAllowLoweringQualityRequirements();
}
