package nl.galtatia.mrtd.model;

import java.io.Serializable;

/**
 * The features looked for on a captured page. Any of them may be null.
 */
public class Features implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Feature document;
    private final Feature faceImage;
    private final Feature mrz;
    private final Feature qrCode;

    public Features(Feature document, Feature faceImage, Feature mrz, Feature qrCode) {
        this.document = document;
        this.faceImage = faceImage;
        this.mrz = mrz;
        this.qrCode = qrCode;
    }

    public Feature getDocument() {
        return document;
    }

    public Feature getFaceImage() {
        return faceImage;
    }

    public Feature getMrz() {
        return mrz;
    }

    public Feature getQRCode() {
        return qrCode;
    }
}
