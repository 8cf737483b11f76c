package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.security.PublicKey;

/**
 * The chip's Active Authentication public key and the algorithms to check its signature with.
 */
public class AAConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private final PublicKey publicKey;
    private final String digestAlgorithm;
    private final String signatureAlgorithm;

    public AAConfig(PublicKey publicKey, String digestAlgorithm, String signatureAlgorithm) {
        this.publicKey = publicKey;
        this.digestAlgorithm = digestAlgorithm;
        this.signatureAlgorithm = signatureAlgorithm;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    public String getDigestAlgorithm() {
        return digestAlgorithm;
    }

    public String getSignatureAlgorithm() {
        return signatureAlgorithm;
    }
}
