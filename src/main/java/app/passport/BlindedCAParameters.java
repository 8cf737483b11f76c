/*
 * Bundles a key id, an OID string, an ephemeral public key and a challenge command APDU, either
 * taken as ready objects or decoded from raw bytes. Decoding the key never throws: when it can't
 * be done the key is left null, so getEphemeralPublicKey can return null.
 */
package app.passport;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jmrtd.Util;

import net.sf.scuba.smartcards.CommandAPDU;

public class BlindedCAParameters {
    private static final Logger logger = Logger.getLogger("nl.galtatia.mrtd");
    private CommandAPDU challenge;
    private PublicKey ephemeralPublicKey;
    private BigInteger keyId;
    private String oid;

    public BlindedCAParameters(BigInteger keyId, String oid, PublicKey ephemeralPublicKey, CommandAPDU challenge) {
        this.keyId = keyId;
        this.oid = oid;
        this.ephemeralPublicKey = ephemeralPublicKey;
        this.challenge = challenge;
    }

    /**
     * Lists every field; the key and the challenge appear through their own toString.
     */
    public String toString() {
        return "BlindedCAParameters [keyId: " + this.keyId + ", oid: " + this.oid + ", ephemeralPublicKey: " + this.ephemeralPublicKey + ", challenge: " + this.challenge + "]";
    }

    /**
     * The key bytes are read as an X.509 SubjectPublicKeyInfo encoding through the "X.509"
     * KeyFactory of the Bouncy Castle provider.
     */
    public BlindedCAParameters(BigInteger keyId, String oid, byte[] ephemeralPublicKeyBytes, byte[] challenge) {
        KeyFactory keyFactory;
        KeyFactory keyFactory2 = null;
        try {
            keyFactory2 = KeyFactory.getInstance("X.509", Util.getBouncyCastleProvider());
            keyFactory = keyFactory2;
        } catch (NoSuchAlgorithmException nsae) {
            logger.log(Level.SEVERE, "Unable get X.509 deserializer", nsae);
            keyFactory = keyFactory2;
        }
        this.keyId = keyId;
        this.oid = oid;
        try {
            this.ephemeralPublicKey = keyFactory != null ? keyFactory.generatePublic(new X509EncodedKeySpec(ephemeralPublicKeyBytes)) : null;
        } catch (InvalidKeySpecException e) {
            logger.log(Level.WARNING, "Unable deserialize ephemeralPublicKey", e);
            this.ephemeralPublicKey = null;
        }
        // Unlike the key decoding, nothing here is caught: a failure in CommandAPDU propagates out
        // of the constructor.
        this.challenge = new CommandAPDU(challenge);
    }

    public CommandAPDU getChallenge() {
        return this.challenge;
    }

    public PublicKey getEphemeralPublicKey() {
        return this.ephemeralPublicKey;
    }

    public BigInteger getKeyId() {
        return this.keyId;
    }

    public String getOid() {
        return this.oid;
    }
}
