package com.pelmelin.core.configuration;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * Confirmation screen configuration for VIZ workflow
 */
@Keep
public class VIZConfirmationScreenConfiguration {

    /**
     * Defaults: only the VIZ image is shown; face and QR-code images stay hidden until enabled.
     * VIZResultScreenConfiguration differs: all three start hidden there.
     */
    private boolean shouldShowVIZImage = true;
    private boolean shouldShowFaceImage = false;
    private boolean shouldShowQRCodeImage = false;

    /**
     * Set whether to show face image extracted from the VIZ zone, or not.
     *
     * @param shouldShowFaceImage Show or hide face image.
     */
    @NonNull
    public VIZConfirmationScreenConfiguration setShouldShowFaceImage(boolean shouldShowFaceImage) {
        // This class is not Serializable and has no copy method, so one shared instance carries
        // its changes to every holder.
        this.shouldShowFaceImage = shouldShowFaceImage;
        // Setters return this for chaining and change this instance in place.
        return this;
    }

    /**
     * Set whether to show the scanned QRCode, or not.
     *
     * @param shouldShowQRCodeImage Show or hide extracted QR image.
     */
    @NonNull
    public VIZConfirmationScreenConfiguration setShouldShowQRCodeImage(boolean shouldShowQRCodeImage) {
        this.shouldShowQRCodeImage = shouldShowQRCodeImage;
        return this;
    }

    /**
     * Set whether to show image of the VIZ zone, or not.
     *
     * @param shouldShowVIZImage Show or hide VIZ image.
     */
    @NonNull
    public VIZConfirmationScreenConfiguration setShouldShowVIZImage(boolean shouldShowVIZImage) {
        this.shouldShowVIZImage = shouldShowVIZImage;
        return this;
    }

    /**
     * Returns whether to show face image in the VIZ confirmation screen, or not.
     */
    public boolean shouldShowFaceImage() {
        return shouldShowFaceImage;
    }

    /**
     * Returns whether to show QR-code image in the VIZ confirmation screen, or not.
     */
    public boolean shouldShowQRCodeImage() {
        return shouldShowQRCodeImage;
    }

    /**
     * Returns whether to show VIZ image in the VIZ confirmation screen, or not.
     */
    public boolean shouldShowVIZImage() {
        return shouldShowVIZImage;
    }
}
