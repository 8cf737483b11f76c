package app.passport;

/**
 * Supplies blinded EAC Chip Authentication parameters for a chip's DG14: the request is started
 * as soon as DG14 is read and its answer is collected when Chip Authentication runs.
 */
public interface CAChallengeCallback {

    void requestChallenge(byte[] dg14Contents);

    BlindedCAParameters getCAChallenge(byte[] dg14Contents);
}
