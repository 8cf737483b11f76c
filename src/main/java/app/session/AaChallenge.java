package app.session;

/**
 * A challenge issued by the server for Active Authentication, with the session it belongs to.
 */
public interface AaChallenge {
    byte[] getChallenge();

    String getSessionId();
}
