package nl.galtatia.logging;

/**
 * The reader phase a status or performance record belongs to.
 */
public enum ReaderStatusType {
    ACCESS_CONTROL,
    VERIFICATION,
    LDS_BUFFERING,
    DOCUMENT
}
