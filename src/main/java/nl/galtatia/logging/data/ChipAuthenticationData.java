package nl.galtatia.logging.data;

import java.io.Serializable;

import lombok.Data;

/**
 * Key id, OID and public key of an EAC chip authentication.
 */
@Data
public class ChipAuthenticationData implements Serializable {

    private static final long serialVersionUID = 1L;

    private byte[] publicKey;
    private String keyId;
    private String oid;
}
