/*
 * Serializable record of a chip read outcome. The two status objects are created up front and
 * exposed only through getters, while the read flag, chip types and extended-length flag can only
 * be set.
 */
package nl.galtatia.logging.data;

import java.io.Serializable;
import java.util.Arrays;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@EqualsAndHashCode
public class ChipInfo implements Serializable {

    private static final long serialVersionUID = 469633L;

    private @Setter
    Boolean chipRead;

    private @Setter
    ChipType[] chipTypes;
    /**
     * Never null after construction and has no setter, so callers fill in the returned object
     * rather than replace it.
     */
    private @Getter
    VerificationStatus2 verificationStatus = new VerificationStatus2();
    private @Getter
    AccessControlStatus2 accessControlStatus = new AccessControlStatus2();
    private @Setter
    Boolean extendedLengthAPDUSupported;

    @Override
    public String toString() {
        // Arrays.deepToString prints the chip types' contents, or "null", instead of the array's
        // identity hash.
        return "Chip(chipRead=" + chipRead + ", chipTypes=" + Arrays.deepToString(chipTypes)
                + ", verificationStatus=" + getVerificationStatus() + ", accessControlStatus="
                + getAccessControlStatus() + ", extendedLengthAPDUSupported=" + extendedLengthAPDUSupported + ")";
    }
}
