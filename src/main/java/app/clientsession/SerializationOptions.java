package app.clientsession;

/**
 * What ReadIdSessionSerializer needs to know about the server's configuration.
 */
public interface SerializationOptions {
    /** Whether the OCR session (and its MRZ image) is sent to the server. */
    boolean isOcrCommit();
}
