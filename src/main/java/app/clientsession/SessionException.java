package app.clientsession;

/**
 * A session could not be created.
 */
public class SessionException extends Exception {
    public SessionException(String message) {
        super(message);
    }
}
