package app.session;

import nl.galtatia.mrtd.model.ReadIDSession;

/**
 * Receives the session the server answered a commit with; null when it sent none.
 */
public interface CompletionHandler {
    void complete(ReadIDSession readIDSession);
}
