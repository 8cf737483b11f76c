package nl.galtatia.mrtd.model;

/**
 * Access control a document's chip is known not to support.
 */
public enum AccessControlLimitation {
    NONE,
    NO_BAC,
    NO_PACE,
    UNKNOWN
}
