package h8;

import nl.galtatia.mrtd.model.ReadIDSession;

/**
 * Receives the session SessionManager created on the server, on the main thread.
 */
public interface CaptureFragment {
    void onSessionCreated(ReadIDSession readIDSession);
}
