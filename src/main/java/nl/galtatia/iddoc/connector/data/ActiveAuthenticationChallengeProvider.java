package nl.galtatia.iddoc.connector.data;

/**
 * An NFC session whose Active Authentication challenge comes from the server.
 */
public interface ActiveAuthenticationChallengeProvider {
    byte[] getAAChallenge();
}
