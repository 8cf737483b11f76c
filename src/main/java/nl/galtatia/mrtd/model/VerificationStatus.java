package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

/**
 * Holds the verdicts of the checks made on a chip's data: the certificate chain (CS), the
 * document signature (DS), the data group hashes (HT), Active Authentication (AA) and EAC Chip
 * Authentication (EACCA), each with the reason for the verdict and what the check produced. A
 * check not yet looked at has verdict and reason UNKNOWN.
 */
public class VerificationStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    private Verdict cs = Verdict.UNKNOWN;
    private ReasonCode csReason = ReasonCode.UNKNOWN;
    private List<Certificate> certificateChain;

    private Verdict ds = Verdict.UNKNOWN;
    private ReasonCode dsReason = ReasonCode.UNKNOWN;

    private Verdict ht = Verdict.UNKNOWN;
    private ReasonCode htReason = ReasonCode.UNKNOWN;
    private Map<Integer, HashMatchResult> hashResults;

    private Verdict aa = Verdict.UNKNOWN;
    private ReasonCode aaReason = ReasonCode.UNKNOWN;
    private ActiveAuthenticationResult aaResult;

    private Verdict eacca = Verdict.UNKNOWN;
    private ReasonCode eaccaReason = ReasonCode.UNKNOWN;
    private CAResult eaccaResult;

    public VerificationStatus() {
    }

    public void setCS(Verdict verdict, ReasonCode reason, List<Certificate> certificateChain) {
        this.cs = verdict;
        this.csReason = reason;
        this.certificateChain = certificateChain;
    }

    public void setDS(Verdict verdict, ReasonCode reason) {
        this.ds = verdict;
        this.dsReason = reason;
    }

    public void setHT(Verdict verdict, ReasonCode reason, Map<Integer, HashMatchResult> hashResults) {
        this.ht = verdict;
        this.htReason = reason;
        this.hashResults = hashResults;
    }

    public void setAA(Verdict verdict, ReasonCode reason, ActiveAuthenticationResult result) {
        this.aa = verdict;
        this.aaReason = reason;
        this.aaResult = result;
    }

    public void setEACCA(Verdict verdict, ReasonCode reason, CAResult result) {
        this.eacca = verdict;
        this.eaccaReason = reason;
        this.eaccaResult = result;
    }

    public Verdict getCS() {
        return cs;
    }

    public ReasonCode getCSReason() {
        return csReason;
    }

    public List<Certificate> getCertificateChain() {
        return certificateChain;
    }

    public Verdict getDS() {
        return ds;
    }

    public ReasonCode getDSReason() {
        return dsReason;
    }

    public Verdict getHT() {
        return ht;
    }

    public ReasonCode getHTReason() {
        return htReason;
    }

    public Map<Integer, HashMatchResult> getHashResults() {
        return hashResults;
    }

    public Verdict getAA() {
        return aa;
    }

    public ReasonCode getAAReason() {
        return aaReason;
    }

    public ActiveAuthenticationResult getAAResult() {
        return aaResult;
    }

    public Verdict getEACCA() {
        return eacca;
    }

    public ReasonCode getEACCAReason() {
        return eaccaReason;
    }

    public CAResult getEACCAResult() {
        return eaccaResult;
    }

    public boolean isCSPresent() {
        return cs != null && cs.isPresent();
    }

    public boolean isCSSucceeded() {
        return cs == Verdict.PRESENT_SUCCEEDED;
    }

    public boolean isDSSucceeded() {
        return ds == Verdict.PRESENT_SUCCEEDED;
    }

    public boolean isHTSucceeded() {
        return ht == Verdict.PRESENT_SUCCEEDED;
    }

    public boolean isAAPresent() {
        return aa != null && aa.isPresent();
    }

    public boolean isEACCAPresent() {
        return eacca != null && eacca.isPresent();
    }

    /**
     * The outcome of one check.
     */
    public enum Verdict {
        UNKNOWN,
        NOT_PRESENT,
        PRESENT_NOT_CHECKED,
        PRESENT_SUCCEEDED,
        PRESENT_FAILED;

        /**
         * @return whether the chip offers what is checked, checked or not
         */
        public boolean isPresent() {
            return this == PRESENT_NOT_CHECKED || this == PRESENT_SUCCEEDED || this == PRESENT_FAILED;
        }

        public boolean isSucceeded() {
            return this == PRESENT_SUCCEEDED;
        }
    }

    /**
     * Why a check got its verdict.
     */
    public enum ReasonCode {
        SUCCEEDED,
        NOT_SUPPORTED,
        UNEXPECTED_EXCEPTION_FAILURE,
        UNSUPPORTED_KEY_TYPE_FAILURE,
        UNSUPPORTED_SIGNATURE_ALGORITHM_FAILURE,
        UNSUPPORTED_DIGEST_ALGORITHM_FAILURE,
        SIGNATURE_CHECKED,
        SIGNATURE_FAILURE,
        READ_ERROR_SOD_FAILURE,
        FOUND_A_CHAIN_SUCCEEDED,
        COULD_NOT_BUILD_CHAIN_FAILURE,
        NO_CSCA_TRUST_ANCHORS_FOUND_FAILURE,
        ALL_HASHES_MATCH,
        STORED_HASH_NOT_FOUND_FAILURE,
        HASH_MISMATCH_FAILURE,
        READ_ERROR_CONFIGURATION_FAILURE,
        CERTIFICATE_EXPIRED,
        PRESENCE_DETECTED,
        NON_MATCH_ALERT,
        NO_VERIFIER,
        UNKNOWN
    }
}
