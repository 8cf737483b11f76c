package nl.galtatia.mrtd.model;

/**
 * Whether a document's chip can be read.
 */
public enum NFCChipSupport {
    SUPPORTED,
    UNSUPPORTED,
    NO_NFC_CHIP,
    UNKNOWN
}
