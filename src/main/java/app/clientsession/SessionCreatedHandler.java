package app.clientsession;

import nl.galtatia.mrtd.model.ReadIDSession;

/**
 * Receives the session SessionManager created on the server, on the main thread.
 */
public interface SessionCreatedHandler {
    void onSessionCreated(ReadIDSession readIDSession);
}
