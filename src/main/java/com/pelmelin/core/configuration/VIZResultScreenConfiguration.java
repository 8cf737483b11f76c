package com.pelmelin.core.configuration;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * Result screen configuration for VIZ workflow
 */
@Keep
public class VIZResultScreenConfiguration {

    /**
     * Every flag starts false, so a fresh instance shows no image, MRZ output, QR-code data or
     * performance result until enabled.
     */
    private boolean shouldShowVIZImage = false;
    private boolean shouldShowFaceImage = false;
    private boolean shouldShowQRCodeImage = false;

    /**
     * MRZ image, text and field images are set independently; enabling one does not enable the
     * others.
     */
    private boolean shouldShowMRZImage = false;
    private boolean shouldShowMRZText = false;
    private boolean shouldShowMRZFieldImages = false;

    /**
     * The only non-boolean setting; it defaults to ALL, unlike NFCResultScreenConfiguration, which
     * defaults to SIMPLE. Pass a non-null value to setVIZResultDataMode, since the getter returns
     * it as non-null.
     */
    private VIZResultDataMode vizResultDataMode = VIZResultDataMode.ALL;
    /**
     * The QR-code result flag is independent of the QR-code image flag; either can be shown alone.
     */
    private boolean shouldShowQRCodeResult = false;
    /**
     * Off by default like the other flags; enable it with setShouldShowVIZPerformanceResult.
     */
    private boolean shouldShowVIZPerformanceResult = false;

    /**
     * Get result data mode.
     *
     * @return VIZResultDataMode enum.
     */
    @NonNull
    public VIZResultDataMode getVIZResultDataMode() {
        return vizResultDataMode;
    }

    /**
     * Set whether to show face image extracted from the VIZ zone, or not.
     *
     * @param shouldShowFaceImage Show or hide face image.
     */
    @NonNull
    public VIZResultScreenConfiguration setShouldShowFaceImage(boolean shouldShowFaceImage) {
        this.shouldShowFaceImage = shouldShowFaceImage;
        // Each setter returns this for chaining; the same instance is changed, not a copy.
        return this;
    }

    /**
     * Set whether to show the MRZ field images, or not.
     *
     * @param shouldShowMRZFieldImages Show or hide MRZ individual field crops.
     */
    @NonNull
    public VIZResultScreenConfiguration setShouldShowMRZFieldImages(boolean shouldShowMRZFieldImages) {
        this.shouldShowMRZFieldImages = shouldShowMRZFieldImages;
        return this;
    }

    /**
     * Set whether to show extracted MRZ image crop, or not.
     *
     * @param shouldShowMRZImage Show or hide extracted MRZ image crop.
     */
    @NonNull
    public VIZResultScreenConfiguration setShouldShowMRZImage(boolean shouldShowMRZImage) {
        this.shouldShowMRZImage = shouldShowMRZImage;
        return this;
    }

    /**
     * Set whether to show the scanned MRZ string, or not.
     *
     * @param shouldShowMRZText Show or hide the extracted MRZ string.
     */
    @NonNull
    public VIZResultScreenConfiguration setShouldShowMRZText(boolean shouldShowMRZText) {
        this.shouldShowMRZText = shouldShowMRZText;
        return this;
    }

    /**
     * Set whether to show the scanned QRCode, or not.
     *
     * @param shouldShowQRCodeImage Show or hide extracted QR image.
     */
    @NonNull
    public VIZResultScreenConfiguration setShouldShowQRCodeImage(boolean shouldShowQRCodeImage) {
        // Image flag only; the decoded data is controlled by setShouldShowQRCodeResult.
        this.shouldShowQRCodeImage = shouldShowQRCodeImage;
        return this;
    }

    /**
     * Set whether to show the extracted QR-code data, or not.
     *
     * @param shouldShowQRCodeResult Show or hide the extracted QR image's data.
     */
    @NonNull
    public VIZResultScreenConfiguration setShouldShowQRCodeResult(boolean shouldShowQRCodeResult) {
        this.shouldShowQRCodeResult = shouldShowQRCodeResult;
        return this;
    }

    /**
     * Set whether to show visual scan performance, or not.
     *
     * @param shouldShowVIZPerformanceResult Show or hide the VIZ performance result.
     */
    @NonNull
    public VIZResultScreenConfiguration setShouldShowVIZPerformanceResult(boolean shouldShowVIZPerformanceResult) {
        this.shouldShowVIZPerformanceResult = shouldShowVIZPerformanceResult;
        return this;
    }

    /**
     * Set the result data mode.
     *
     * @param vizResultDataMode Desired VIZResultDataMode.
     * @return VIZResultScreenConfiguration The configuration object.
     */
    @NonNull
    public VIZResultScreenConfiguration setVIZResultDataMode(@NonNull VIZResultDataMode vizResultDataMode) {
        this.vizResultDataMode = vizResultDataMode;
        return this;
    }

    /**
     * Set whether to show VIZ image in the VIZ result screen, or not.
     *
     * @param shouldShowVIZImage Show or hide VIZ image in the final results.
     */
    @NonNull
    public VIZResultScreenConfiguration setShouldShowVIZImage(boolean shouldShowVIZImage) {
        // Defaults to false here, while the confirmation screen shows the VIZ image by default.
        this.shouldShowVIZImage = shouldShowVIZImage;
        return this;
    }

    /**
     * Returns whether to show face image in the result screen, or not.
     */
    public boolean shouldShowFaceImage() {
        // Getters only read the stored flags; no flag depends on another.
        return shouldShowFaceImage;
    }

    /**
     * Returns whether to show MRZ field images in the result screen, or not.
     */
    public boolean shouldShowMRZFieldImages() {
        return shouldShowMRZFieldImages;
    }

    /**
     * Returns whether to show MRZ image crop in the result screen, or not.
     */
    public boolean shouldShowMRZImage() {
        return shouldShowMRZImage;
    }

    /**
     * Returns whether to show MRZ text in the result screen, or not.
     */
    public boolean shouldShowMRZText() {
        return shouldShowMRZText;
    }

    /**
     * Returns whether to show QR-code image in the result screen, or not.
     */
    public boolean shouldShowQRCodeImage() {
        return shouldShowQRCodeImage;
    }

    /**
     * Returns whether to show QR-code data in the result screen, or not.
     */
    public boolean shouldShowQRCodeResult() {
        return shouldShowQRCodeResult;
    }

    /**
     * Returns whether to show VIZ image in the result screen, or not.
     */
    public boolean shouldShowVIZImage() {
        return shouldShowVIZImage;
    }

    /**
     * Returns whether to show VIZ scan performance in the result screen, or not.
     */
    public boolean shouldShowVIZPerformanceResult() {
        return shouldShowVIZPerformanceResult;
    }
}
