/*
 * Holds the settings for a single-page VIZ capture flow: which page types are accepted, how the
 * MRZ is validated, a manual-capture timeout, whether the face image, MRZ and QR code are required
 * or preferred, which image quality checks apply, and whether those checks may be relaxed. Setters
 * store values and return this for chaining, and the getters hand them back unchanged. Only the
 * page type list is checked on input. Without any setter calls, the flow accepts only the passport
 * data front page and requires the MRZ, a sharp image, and no glare or finger.
 */
package com.pelmelin.mrz.flows;

import androidx.annotation.Keep;

import com.pelmelin.core.configuration.FeatureRequirement;
import com.pelmelin.core.configuration.MRZValidation;
import com.pelmelin.core.configuration.PageType;
import com.pelmelin.core.flows.base.VIZFlow;
import com.pelmelin.core.flows.base.VIZOnlyOnePageFlowInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@Keep
public class VIZOnlyOnePageFlow extends VIZFlow implements VIZOnlyOnePageFlowInterface {

    // Page types
    private final List<PageType> allowedPageTypes = new ArrayList<>(Collections.singletonList(PageType.PASSPORT_DATA_PAGE_FRONT)); // The passport data page is the only default allowed page type for this flow

    // MRZ
    private MRZValidation mrzValidation = MRZValidation.ACCESS_CONTROL;

    // Timeout
    private long allowManualCaptureAfterTimeout = -1;

    // Feature requirements
    private FeatureRequirement mrzFeatureRequirement = FeatureRequirement.REQUIRED;
    private FeatureRequirement faceImageFeatureRequirement = FeatureRequirement.PREFERRED;
    private FeatureRequirement qrCodeFeatureRequirement = FeatureRequirement.PREFERRED;

    // Quality criteria
    private boolean shouldRequireSharpImage = true;
    private boolean shouldRequireNoGlareOnDocument = true;
    private boolean shouldRequireNoFingerOnDocument = true;

    // Quality requirement degradation
    private boolean shouldAllowLoweringQualityRequirements = true;

    // Generic setters
    @Override
    public VIZOnlyOnePageFlow setAllowManualCaptureAfterTimeout(long timeout) {
        // Stored as given with no range check. The field starts at -1 until this is called.
        allowManualCaptureAfterTimeout = timeout;
        return this;
    }

    @Override
    public VIZOnlyOnePageFlow setFaceImageFeatureRequirement(FeatureRequirement faceImageFeatureRequirement) {
        // None of the feature, MRZ validation or quality setters checks for null, so a null value
        // is stored and later returned by its getter.
        this.faceImageFeatureRequirement = faceImageFeatureRequirement;
        return this;
    }

    @Override
    public VIZOnlyOnePageFlow setMRZFeatureRequirement(FeatureRequirement mrzFeatureRequirement) {
        this.mrzFeatureRequirement = mrzFeatureRequirement;
        return this;
    }

    @Override
    public VIZOnlyOnePageFlow setMRZValidation(MRZValidation mrzValidation) {
        this.mrzValidation = mrzValidation;
        return this;
    }

    @Override
    public VIZOnlyOnePageFlow setShouldAllowLoweringQualityRequirements(boolean shouldAllowLoweringQualityRequirements) {
        this.shouldAllowLoweringQualityRequirements = shouldAllowLoweringQualityRequirements;
        return this;
    }

    @Override
    public VIZOnlyOnePageFlow setShouldRequireNoFingerOnDocument(boolean shouldRequireNoFingerOnDocument) {
        this.shouldRequireNoFingerOnDocument = shouldRequireNoFingerOnDocument;
        return this;
    }

    @Override
    public VIZOnlyOnePageFlow setShouldRequireNoGlareOnDocument(boolean shouldRequireNoGlareOnDocument) {
        this.shouldRequireNoGlareOnDocument = shouldRequireNoGlareOnDocument;
        return this;
    }

    @Override
    public VIZOnlyOnePageFlow setShouldRequireSharpImage(boolean shouldRequireSharpImage) {
        this.shouldRequireSharpImage = shouldRequireSharpImage;
        return this;
    }

    // Page types
    @Override
    public VIZOnlyOnePageFlow setAllowedPageTypes(PageType... allowedPageTypes) {
        // The varargs are wrapped as a list and run through the list overload, so both overloads
        // get the same checks. Calling this with no arguments gives an empty list, which is
        // rejected.
        return setAllowedPageTypes(Arrays.asList(allowedPageTypes));
    }

    @Override
    public VIZOnlyOnePageFlow setAllowedPageTypes(List<PageType> allowedPageTypes) {
        // Both checks run before the field changes, so a rejected call leaves the previous list in
        // place. For example, [PASSPORT_DATA_PAGE_FRONT, null] throws and the earlier list is
        // kept.
        if (allowedPageTypes.contains(null)) {
            throw new IllegalArgumentException("Allowed page types cannot contain null values!");
        }

        if (allowedPageTypes.isEmpty()) {
            throw new IllegalArgumentException("Allowed page types cannot be empty!");
        }

        // Copies the entries into this flow's own list, so later changes to the caller's list do
        // not reach the flow. Duplicate entries are kept as given.
        this.allowedPageTypes.clear();
        this.allowedPageTypes.addAll(allowedPageTypes);

        return this;
    }

    // Timeout
    @Override
    public long allowManualCaptureAfterTimeout() {
        return allowManualCaptureAfterTimeout;
    }

    // Page types
    @Override
    public List<PageType> getAllowedPageTypes() {
        // Callers get a read-only view of the live list. It cannot be changed through the view,
        // but it shows the result of any later setAllowedPageTypes call.
        return Collections.unmodifiableList(allowedPageTypes);
    }

    // Feature requirements
    @Override
    public FeatureRequirement getFaceImageFeatureRequirement() {
        return faceImageFeatureRequirement;
    }

    @Override
    public FeatureRequirement getMRZFeatureRequirement() {
        return mrzFeatureRequirement;
    }

    @Override
    public FeatureRequirement getQRCodeFeatureRequirement() {
        return qrCodeFeatureRequirement;
    }

    @Override
    public VIZOnlyOnePageFlow setQRCodeFeatureRequirement(FeatureRequirement qrCodeFeatureRequirement) {
        this.qrCodeFeatureRequirement = qrCodeFeatureRequirement;
        return this;
    }

    // MRZ validation
    @Override
    public MRZValidation getMRZValidation() {
        return mrzValidation;
    }

    // Quality criteria
    @Override
    public boolean shouldRequireNoFingerOnDocument() {
        return shouldRequireNoFingerOnDocument;
    }

    @Override
    public boolean shouldRequireNoGlareOnDocument() {
        return shouldRequireNoGlareOnDocument;
    }

    @Override
    public boolean shouldRequireSharpImage() {
        return shouldRequireSharpImage;
    }

    // Quality requirement degradation
    @Override
    public boolean shouldAllowLoweringQualityRequirements() {
        return shouldAllowLoweringQualityRequirements;
    }

}
