package nl.galtatia.mrtd.model;

/**
 * The kind of session the server runs.
 */
public enum SessionType {
    LIGHT,
    STANDARD
}
