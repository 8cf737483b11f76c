package nl.galtatia.mrtd.model;

import java.io.Serializable;

/**
 * The QR code read from a captured VIZ page.
 */
public class VIZQRCodeSession implements Serializable {

    private static final long serialVersionUID = 1L;

    private final QRCodeType qrCodeType;
    private final String qrResult;

    public VIZQRCodeSession(QRCodeType qrCodeType, String qrResult) {
        this.qrCodeType = qrCodeType;
        this.qrResult = qrResult;
    }

    public String getQRResult() {
        return qrResult;
    }

    public QRCodeType getQRCodeType() {
        return qrCodeType;
    }
}
