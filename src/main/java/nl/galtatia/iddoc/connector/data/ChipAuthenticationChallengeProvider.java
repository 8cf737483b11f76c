package nl.galtatia.iddoc.connector.data;

/**
 * An NFC session whose Chip Authentication parameters come from the server: requested as soon as
 * EF.DG14 is read, collected when the reader needs them (null when none arrived).
 */
public interface ChipAuthenticationChallengeProvider {
    void requestCAChallenge(byte[] dg14Contents);

    CAChallenge getCAChallenge(byte[] dg14Contents);
}
