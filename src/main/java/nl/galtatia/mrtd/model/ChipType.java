package nl.galtatia.mrtd.model;

/**
 * Android tag technologies, named as the simple class names of android.nfc.tech, so valueOf takes those names.
 */
public enum ChipType {
    IsoDep,
    MifareClassic,
    MifareUltralight,
    Ndef,
    NdefFormatable,
    NfcA,
    NfcB,
    NfcBarcode,
    NfcF,
    NfcV,
    Unknown
}
