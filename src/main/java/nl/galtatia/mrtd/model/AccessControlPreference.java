package nl.galtatia.mrtd.model;

/**
 * Which access control to try on a chip.
 */
public enum AccessControlPreference {
    AUTO,
    BAC_ONLY,
    PACE_ONLY,
    BAC_PREFERRED,
    PACE_PREFERRED
}
