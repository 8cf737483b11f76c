package nl.galtatia.mrtd.model;

/**
 * The access control protocols run on a chip, including EAC terminal authentication (TA).
 */
public enum AccessControlType {
    BAC,
    BAP,
    PACE,
    TA,
    UNKNOWN
}
