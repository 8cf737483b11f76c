package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.List;

import org.jmrtd.AccessKeySpec;
import org.jmrtd.lds.PACEInfo;
import org.jmrtd.protocol.BACResult;
import org.jmrtd.protocol.EACTAResult;
import org.jmrtd.protocol.PACEResult;

/**
 * Holds the verdicts of the access control protocols run on a chip (BAC, PACE and EAC-TA), each
 * with the reason for the verdict and what the protocol produced. A protocol not yet looked at
 * has verdict and reason UNKNOWN.
 */
public class AccessControlStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    private Verdict bac = Verdict.UNKNOWN;
    private ReasonCode bacReason = ReasonCode.UNKNOWN;
    private AccessKeySpec triedBACEntry;
    private BACResult bacResult;

    private Verdict pace = Verdict.UNKNOWN;
    private ReasonCode paceReason = ReasonCode.UNKNOWN;
    private AccessKeySpec triedPACEKey;
    private PACEInfo paceInfo;
    private PACEResult paceResult;

    private Verdict eacta = Verdict.UNKNOWN;
    private ReasonCode eactaReason = ReasonCode.UNKNOWN;
    private EACTAResult eactaResult;

    private List<AccessCredentialType> credentialTypesUsed;

    public AccessControlStatus() {
    }

    public void setBAC(Verdict verdict, ReasonCode reason, AccessKeySpec triedEntry, BACResult result) {
        this.bac = verdict;
        this.bacReason = reason;
        this.triedBACEntry = triedEntry;
        this.bacResult = result;
    }

    public void setPACE(Verdict verdict, ReasonCode reason, AccessKeySpec triedKey, PACEInfo info, PACEResult result) {
        this.pace = verdict;
        this.paceReason = reason;
        this.triedPACEKey = triedKey;
        this.paceInfo = info;
        this.paceResult = result;
    }

    public void setEACTA(Verdict verdict, ReasonCode reason, EACTAResult result) {
        this.eacta = verdict;
        this.eactaReason = reason;
        this.eactaResult = result;
    }

    public Verdict getBAC() {
        return bac;
    }

    public ReasonCode getBACReason() {
        return bacReason;
    }

    public AccessKeySpec getTriedBACEntry() {
        return triedBACEntry;
    }

    public BACResult getBACResult() {
        return bacResult;
    }

    public Verdict getPACE() {
        return pace;
    }

    public ReasonCode getPACEReason() {
        return paceReason;
    }

    public AccessKeySpec getTriedPACEKey() {
        return triedPACEKey;
    }

    public PACEInfo getPACEInfo() {
        return paceInfo;
    }

    public PACEResult getPACEResult() {
        return paceResult;
    }

    public Verdict getEACTA() {
        return eacta;
    }

    public ReasonCode getEACTAReason() {
        return eactaReason;
    }

    public EACTAResult getEACTAResult() {
        return eactaResult;
    }

    public List<AccessCredentialType> getCredentialTypesUsed() {
        return credentialTypesUsed;
    }

    public void setCredentialTypesUsed(List<AccessCredentialType> credentialTypesUsed) {
        this.credentialTypesUsed = credentialTypesUsed;
    }

    public boolean isBACPresent() {
        return bac != null && bac.isPresent();
    }

    public boolean isBACSucceeded() {
        return bac == Verdict.PRESENT_SUCCEEDED;
    }

    public boolean isPACEPresent() {
        return pace != null && pace.isPresent();
    }

    public boolean isPACESucceeded() {
        return pace == Verdict.PRESENT_SUCCEEDED;
    }

    public boolean isEACTAPresent() {
        return eacta != null && eacta.isPresent();
    }

    /**
     * The outcome of one access control protocol.
     */
    public enum Verdict {
        UNKNOWN,
        NOT_PRESENT,
        PRESENT_NOT_PERFORMED,
        PRESENT_SUCCEEDED,
        PRESENT_FAILED;

        /**
         * @return whether the chip offers the protocol, performed or not
         */
        public boolean isPresent() {
            return this == PRESENT_NOT_PERFORMED || this == PRESENT_SUCCEEDED || this == PRESENT_FAILED;
        }
    }

    /**
     * Why a protocol got its verdict.
     */
    public enum ReasonCode {
        UNKNOWN,
        SUCCEEDED,
        NOT_SUPPORTED,
        PRESENCE_DETECTED,
        INSUFFICIENT_CREDENTIALS,
        UNEXPECTED_EXCEPTION_FAILURE,
        USING_ALTERNATIVE_CONTROL
    }

    /**
     * The kind of credential used to open the chip.
     */
    public enum AccessCredentialType {
        NONE,
        BAC,
        BAP,
        CAN,
        UNKNOWN
    }
}
