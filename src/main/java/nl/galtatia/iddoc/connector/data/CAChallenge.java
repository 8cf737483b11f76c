package nl.galtatia.iddoc.connector.data;

import java.math.BigInteger;

/**
 * Blinded Chip Authentication parameters as the server hands them out for one session.
 */
public interface CAChallenge {
    BigInteger getKeyId();

    byte[] getChallenge();

    byte[] getEphemeralPublicKey();

    String getOid();
}
