package nl.galtatia.mrtd.model;

/**
 * Whether extended length APDUs may be used.
 */
public enum ExtendedLengthAPDUPreference {
    AUTO,
    DISABLED
}
