package nl.galtatia.mrtd.model;

import java.io.Serializable;

/**
 * Gives code outside this package access to the internal state values a {@link ReadIDSession}
 * keeps by key.
 */
public final class ReadIDSessionInternalStateProxy {

    private ReadIDSessionInternalStateProxy() {
    }

    public static Serializable getInternalState(ReadIDSession session, String key) {
        return session.properties.get(key);
    }

    public static void setInternalState(ReadIDSession session, String key, Serializable value) {
        session.properties.put(key, value);
    }
}
