/*
 * Immutable record of one captured document page. It holds the image, the capture mode, the page
 * type, the face image, MRZ and QR code feature outcomes, the decoded QR code, and the sharpness,
 * glare and finger quality checks. All fields are final and set once in the constructor, and each
 * getter returns its field as it is. No argument is checked, so any of them may be null and is
 * handed back unchanged.
 */
package com.pelmelin.mrz.results;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

import com.pelmelin.core.configuration.PageType;

@Keep
public class CaptureResult {

    // Image
    private final Bitmap documentImage;

    // Capture mode
    private final CaptureMode captureMode;

    // Page type
    private final PageType pageType;

    // Features
    private final Feature faceImageFeature;
    private final Feature mrzFeature;
    private final Feature qrCodeFeature;

    // QR Code result
    private final QRCodeResult qrCodeResult;

    // Quality criteria
    private final QualityCriterion sharpImageQualityCriterion;
    private final QualityCriterion noGlareOnDocumentQualityCriterion;
    private final QualityCriterion noFingerOnDocumentQualityCriterion;

    /**
     * Argument order matters. The three Feature parameters share a type, as do the three
     * QualityCriterion parameters, so swapping two of them, such as mrzFeature and qrCodeFeature,
     * still compiles but labels the results wrongly.
     */
    public CaptureResult(Bitmap documentImage,
                         CaptureMode captureMode,
                         PageType pageType,
                         Feature faceImageFeature,
                         Feature mrzFeature,
                         Feature qrCodeFeature,
                         QRCodeResult qrCodeResult,
                         QualityCriterion sharpImageQualityCriterion,
                         QualityCriterion noGlareOnDocumentQualityCriterion,
                         QualityCriterion noFingerOnDocumentQualityCriterion) {
        this.documentImage = documentImage;
        this.captureMode = captureMode;
        this.pageType = pageType;
        this.faceImageFeature = faceImageFeature;
        this.mrzFeature = mrzFeature;
        this.qrCodeFeature = qrCodeFeature;
        // The decoded QR value is kept here, apart from qrCodeFeature, which only records whether
        // the QR code was required, how its check ended, and an image.
        this.qrCodeResult = qrCodeResult;
        this.sharpImageQualityCriterion = sharpImageQualityCriterion;
        this.noGlareOnDocumentQualityCriterion = noGlareOnDocumentQualityCriterion;
        this.noFingerOnDocumentQualityCriterion = noFingerOnDocumentQualityCriterion;
    }

    public CaptureMode getCaptureMode() {
        return captureMode;
    }

    /**
     * Returns the same Bitmap object that was passed in, so recycling it elsewhere also affects
     * this result's image.
     */
    public Bitmap getDocumentImage() {
        return documentImage;
    }

    public Feature getFaceImageFeature() {
        return faceImageFeature;
    }

    public Feature getMRZFeature() {
        return mrzFeature;
    }

    public QualityCriterion getNoFingerOnDocumentQualityCriterion() {
        return noFingerOnDocumentQualityCriterion;
    }

    public QualityCriterion getNoGlareOnDocumentQualityCriterion() {
        return noGlareOnDocumentQualityCriterion;
    }

    public PageType getPageType() {
        return pageType;
    }

    public Feature getQRCodeFeature() {
        return qrCodeFeature;
    }

    public QRCodeResult getQRCodeResult() {
        return qrCodeResult;
    }

    public QualityCriterion getSharpImageQualityCriterion() {
        return sharpImageQualityCriterion;
    }

}
