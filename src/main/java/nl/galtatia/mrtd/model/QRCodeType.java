package nl.galtatia.mrtd.model;

/**
 * The kinds of QR code read from a document.
 */
public enum QRCodeType {
    DUTCH_BSN,
    UNKNOWN
}
