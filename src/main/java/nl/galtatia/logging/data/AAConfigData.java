package nl.galtatia.logging.data;

import java.io.Serializable;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * The algorithms and encoded public key used for active authentication.
 */
@Data
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class AAConfigData implements Serializable {

    private static final long serialVersionUID = 1L;

    public static AAConfigData create(String digestAlgorithm, byte[] publicKey, String signatureAlgorithm) {
        return new AAConfigData(digestAlgorithm, publicKey, signatureAlgorithm);
    }

    private String digestAlgorithm;
    private byte[] publicKey;
    private String signatureAlgorithm;
}
