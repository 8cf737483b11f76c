package h8;

import java.math.BigInteger;

/**
 * Blinded Chip Authentication parameters as the server hands them out for one session.
 */
public interface ImageLayerConfig {
    BigInteger getKeyId();

    byte[] getChallenge();

    byte[] getEphemeralPublicKey();

    String getOid();
}
