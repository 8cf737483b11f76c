/*
 * Groups the outcomes for three document features, MRZ, face image and QR code, each held as a
 * Feature2 that stays null until it is set.
 */
package nl.galtatia.logging.data;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode
public class Features2 {

    private Feature2 mrz;
    private Feature2 faceImage;
    private Feature2 qrCode;

    public Feature2 getFaceImage()
    {
        return faceImage;
    }

    public Feature2 getMrz()
    {
        return mrz;
    }

    public Feature2 getQrCode()
    {
        return qrCode;
    }

    public void setFaceImage(Feature2 faceImage)
    {
        this.faceImage = faceImage;
    }

    public void setMrz(Feature2 mrz)
    {
        this.mrz = mrz;
    }

    public void setQrCode(Feature2 qrCode)
    {
        this.qrCode = qrCode;
    }

    @Override
    public String toString() {
        // A null feature prints as "null"; a set one is shown through Feature2's own toString.
        return "Features(mrz=" + getMrz() + ", faceImage=" + getFaceImage() + ", qrCode=" + getQrCode() + ")";
    }
}
