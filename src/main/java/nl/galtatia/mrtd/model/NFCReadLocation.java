package nl.galtatia.mrtd.model;

/**
 * Where on a document its chip sits.
 */
public enum NFCReadLocation {
    PASSPORT_FRONT_LOW,
    PASSPORT_FRONT_MIDDLE,
    PASSPORT_INNER_BACK_MIDDLE,
    DL_MIDDLE,
    ID_MIDDLE
}
