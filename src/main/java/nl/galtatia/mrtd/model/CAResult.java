package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;

import net.sf.scuba.smartcards.ResponseAPDU;

import org.jmrtd.protocol.EACCAResult;

/**
 * The outcome of EAC Chip Authentication: the chip key id, the terminal's (PCD) key pair, the
 * protocol OID and the chip's encrypted response.
 */
public class CAResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private final BigInteger keyId;
    private final PublicKey pcdPublicKey;
    private final PrivateKey pcdPrivateKey;
    private final String oid;
    private final ResponseAPDU encryptedResponse;

    public CAResult(BigInteger keyId, PublicKey pcdPublicKey, PrivateKey pcdPrivateKey, String oid,
            ResponseAPDU encryptedResponse) {
        this.keyId = keyId;
        this.pcdPublicKey = pcdPublicKey;
        this.pcdPrivateKey = pcdPrivateKey;
        this.oid = oid;
        this.encryptedResponse = encryptedResponse;
    }

    /**
     * Takes the key id and the terminal key pair from a JMRTD chip authentication result.
     */
    public CAResult(EACCAResult result, String oid, ResponseAPDU encryptedResponse) {
        this(result.getKeyId(), result.getPCDPublicKey(), result.getPCDPrivateKey(), oid, encryptedResponse);
    }

    public BigInteger getKeyId() {
        return keyId;
    }

    public PublicKey getPcdPublicKey() {
        return pcdPublicKey;
    }

    public String getOid() {
        return oid;
    }

    public ResponseAPDU getEncryptedResponse() {
        return encryptedResponse;
    }
}
