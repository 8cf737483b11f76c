package nl.galtatia.logging.data;

/**
 * The tag technologies a chip reported, as logged.
 */
public enum ChipType {
    ISO_DEP,
    MIFARE_CLASSIC,
    MIFARE_ULTRA_LIGHT,
    NDEF,
    NDEF_FORMATABLE,
    NFC_A,
    NFC_B,
    NFC_BARCODE,
    NFC_F,
    NFC_V,
    UNKNOWN
}
