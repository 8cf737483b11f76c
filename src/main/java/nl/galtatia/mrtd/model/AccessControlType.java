package nl.galtatia.mrtd.model;

/**
 * The access control protocols used to open a chip.
 */
public enum AccessControlType {
    BAC,
    BAP,
    PACE,
    UNKNOWN
}
