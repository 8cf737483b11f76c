package com.pelmelin.core.configuration;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * Result screen configuration for NFC workflow
 */
@Keep
public class NFCResultScreenConfiguration {

    /**
     * Defaults: face, signature and verification result shown; security result hidden; data mode
     * SIMPLE. A fresh instance uses these without any setter call. Unlike UIResources, this class
     * is not Serializable.
     */
    private boolean shouldShowFaceImage = true;
    private boolean shouldShowSignatureImage = true;
    private boolean shouldShowVerificationResult = true;
    /**
     * The only flag defaulting to false; turning it on does not change the other flags.
     */
    private boolean shouldShowSecurityResult = false;

    /**
     * Callers of setNFCResultDataMode must pass a non-null mode, since getNFCResultDataMode
     * returns this field as non-null.
     */
    private NFCResultDataMode nfcResultDataMode = NFCResultDataMode.SIMPLE;

    /**
     * NFC result data field content mode.
     *
     * @return NFCResultDataMode enum.
     */
    @NonNull
    public NFCResultDataMode getNFCResultDataMode() {
        // Returns the last value set, or SIMPLE if never set.
        return nfcResultDataMode;
    }

    /**
     * Set NFC result data field content mode.
     *
     * @param nfcResultDataMode Desired NFCResultDataMode.
     */
    @NonNull
    public NFCResultScreenConfiguration setNFCResultDataMode(@NonNull NFCResultDataMode nfcResultDataMode) {
        this.nfcResultDataMode = nfcResultDataMode;
        // Every setter returns this so calls can be chained on one instance; the same object is
        // changed, not copied.
        return this;
    }

    /**
     * Set whether to show extracted face image from NFC chip, or not.
     *
     * @param shouldShowFaceImage Show or hide face image.
     */
    @NonNull
    public NFCResultScreenConfiguration setShouldShowFaceImage(boolean shouldShowFaceImage) {
        this.shouldShowFaceImage = shouldShowFaceImage;
        return this;
    }

    /**
     * Set whether to show NFC security result, or not.
     *
     * @param shouldShowSecurityResult Show or hide the security result.
     */
    @NonNull
    public NFCResultScreenConfiguration setShouldShowSecurityResult(boolean shouldShowSecurityResult) {
        this.shouldShowSecurityResult = shouldShowSecurityResult;
        return this;
    }

    /**
     * Set whether to show extracted signature image from NFC chip, or not.
     *
     * @param shouldShowSignatureImage Show or hide signature image.
     */
    @NonNull
    public NFCResultScreenConfiguration setShouldShowSignatureImage(boolean shouldShowSignatureImage) {
        this.shouldShowSignatureImage = shouldShowSignatureImage;
        return this;
    }

    /**
     * Set whether to show NFC verification result, or not.
     *
     * @param shouldShowVerificationResult Show or hide the verification result.
     */
    @NonNull
    public NFCResultScreenConfiguration setShouldShowVerificationResult(boolean shouldShowVerificationResult) {
        this.shouldShowVerificationResult = shouldShowVerificationResult;
        return this;
    }

    /**
     * Returns whether to show face image in the NFC result screen, or not.
     */
    public boolean shouldShowFaceImage() {
        return shouldShowFaceImage;
    }

    /**
     * Returns whether to show NFC security result, or not.
     */
    public boolean shouldShowSecurityResult() {
        return shouldShowSecurityResult;
    }

    /**
     * Returns whether to show signature image in the NFC result screen, or not.
     */
    public boolean shouldShowSignatureImage() {
        return shouldShowSignatureImage;
    }

    /**
     * Returns whether to show NFC verification result, or not.
     */
    public boolean shouldShowVerificationResult() {
        return shouldShowVerificationResult;
    }
}
