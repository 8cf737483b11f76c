/*
 * Serializable holder for access-control outcomes: the BAC verdict and reason, the PACE verdict
 * and reason, the PACE algorithm OID and domain parameter ID, and the credential types used.
 * Values are written only through setters and read back only through equals, hashCode and
 * toString, which all cover the same seven fields.
 */
package nl.galtatia.logging.data;

import java.io.Serializable;
import java.util.Arrays;

@SuppressWarnings({"WeakerAccess", "EqualsWithItself"})
public class AccessControlStatus2 implements Serializable {
    // Fixed serialization version. Changing it makes instances serialized earlier fail to
    // deserialize with InvalidClassException.
    private static final long serialVersionUID = 613157L;

    // BAC
    private String BACVerdict;
    private String BACReason;

    // PACE
    /**
     * PACE verdict
     */
    private String PACEVerdict;

    /**
     * PACE reason
     */
    private String PACEReason;

    /**
     * used PACE algorithm OID
     */
    private String usedPACEAlgorithmOID;

    /**
     * used PACE domain parameters ID
     */
    private Integer usedPACEDomainParametersID;

    // Stored by reference as passed to the setter, so later changes to the caller's array change
    // equality, hash and toString output.
    private String[] credentialTypesUsed;

    public AccessControlStatus2() {
    }

    // Lets a subclass refuse equality with this class. equals calls it on the other object so that
    // the relation stays symmetric.
    protected boolean canEqual(Object other) {
        return other instanceof AccessControlStatus2;
    }

    public void setBACReason(String BACReason) {
        this.BACReason = BACReason;
    }

    public void setBACVerdict(String BACVerdict) {
        this.BACVerdict = BACVerdict;
    }

    public void setCredentialTypesUsed(String[] credentialTypesUsed) {
        this.credentialTypesUsed = credentialTypesUsed;
    }

    // Fields are compared in the same order in which hashCode mixes them. The strings and the
    // Integer compare by value, with two nulls counting as equal. The array compares by content,
    // so two distinct arrays that each hold "A" match.
    @SuppressWarnings("PMD.EmptyIfStmt")
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof AccessControlStatus2)) return false;
        final AccessControlStatus2 other = (AccessControlStatus2) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$usedPACEDomainParametersID = this.usedPACEDomainParametersID;
        final Object other$usedPACEDomainParametersID = other.usedPACEDomainParametersID;
        if (this$usedPACEDomainParametersID == null ? other$usedPACEDomainParametersID != null : !this$usedPACEDomainParametersID.equals(other$usedPACEDomainParametersID))
            return false;
        final Object this$BACVerdict = this.BACVerdict;
        final Object other$BACVerdict = other.BACVerdict;
        if (this$BACVerdict == null ? other$BACVerdict != null : !this$BACVerdict.equals(other$BACVerdict))
            return false;
        final Object this$BACReason = this.BACReason;
        final Object other$BACReason = other.BACReason;
        if (this$BACReason == null ? other$BACReason != null : !this$BACReason.equals(other$BACReason))
            return false;
        final Object this$PACEVerdict = this.PACEVerdict;
        final Object other$PACEVerdict = other.PACEVerdict;
        if (this$PACEVerdict == null ? other$PACEVerdict != null : !this$PACEVerdict.equals(other$PACEVerdict))
            return false;
        final Object this$PACEReason = this.PACEReason;
        final Object other$PACEReason = other.PACEReason;
        if (this$PACEReason == null ? other$PACEReason != null : !this$PACEReason.equals(other$PACEReason))
            return false;
        final Object this$usedPACEAlgorithmOID = this.usedPACEAlgorithmOID;
        final Object other$usedPACEAlgorithmOID = other.usedPACEAlgorithmOID;
        if (this$usedPACEAlgorithmOID == null ? other$usedPACEAlgorithmOID != null : !this$usedPACEAlgorithmOID.equals(other$usedPACEAlgorithmOID))
            return false;
        if (!Arrays.deepEquals(this.credentialTypesUsed, other.credentialTypesUsed))
            return false;
        return true;
    }

    public void setPACEReason(String PACEReason) {
        this.PACEReason = PACEReason;
    }

    public void setPACEVerdict(String PACEVerdict) {
        this.PACEVerdict = PACEVerdict;
    }

    // Starts at 1 and, for each field, multiplies by 59 and adds the field's hash, or 43 for null.
    // The first step alone gives 1*59+43 = 102 when the domain parameter ID is unset.
    // Arrays.deepHashCode gives 0 for a null array, and the running value wraps on int overflow.
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $usedPACEDomainParametersID = this.usedPACEDomainParametersID;
        result = result * PRIME + ($usedPACEDomainParametersID == null ? 43 : $usedPACEDomainParametersID.hashCode());
        final Object $BACVerdict = this.BACVerdict;
        result = result * PRIME + ($BACVerdict == null ? 43 : $BACVerdict.hashCode());
        final Object $BACReason = this.BACReason;
        result = result * PRIME + ($BACReason == null ? 43 : $BACReason.hashCode());
        final Object $PACEVerdict = this.PACEVerdict;
        result = result * PRIME + ($PACEVerdict == null ? 43 : $PACEVerdict.hashCode());
        final Object $PACEReason = this.PACEReason;
        result = result * PRIME + ($PACEReason == null ? 43 : $PACEReason.hashCode());
        final Object $usedPACEAlgorithmOID = this.usedPACEAlgorithmOID;
        result = result * PRIME + ($usedPACEAlgorithmOID == null ? 43 : $usedPACEAlgorithmOID.hashCode());
        result = result * PRIME + Arrays.deepHashCode(this.credentialTypesUsed);
        return result;
    }

    public void setUsedPACEAlgorithmOID(String usedPACEAlgorithmOID) {
        this.usedPACEAlgorithmOID = usedPACEAlgorithmOID;
    }

    public void setUsedPACEDomainParametersID(Integer usedPACEDomainParametersID) {
        this.usedPACEDomainParametersID = usedPACEDomainParametersID;
    }

    // The label is printed without the trailing 2 of the class name, and the array is printed via
    // deepToString, for example [A, B].
    public String toString() {
        return "AccessControlStatus(BACVerdict=" + BACVerdict + ", BACReason=" + BACReason + ", PACEVerdict=" + PACEVerdict + ", PACEReason=" + PACEReason + ", usedPACEAlgorithmOID=" + this.usedPACEAlgorithmOID + ", usedPACEDomainParametersID=" + this.usedPACEDomainParametersID + ", credentialTypesUsed=" + Arrays.deepToString(this.credentialTypesUsed) + ")";
    }
}
