package session;

import nl.galtatia.mrtd.model.ReadIDSession;

/**
 * A read session kept on the device only, without a connector session behind it.
 */
public class OfflineReadIDSession extends ReadIDSession {

    private static final long serialVersionUID = 1L;
}
