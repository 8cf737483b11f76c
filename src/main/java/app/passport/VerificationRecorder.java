package app.passport;

import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

import nl.galtatia.mrtd.model.ActiveAuthenticationResult;
import nl.galtatia.mrtd.model.CAResult;
import nl.galtatia.mrtd.model.HashMatchResult;
import nl.galtatia.mrtd.model.VerificationStatus;

/**
 * Collects the verdicts of one document's checks into a VerificationStatus. The verifier steps
 * write to it from several threads, so the setters are synchronized.
 */
public class VerificationRecorder {

    private final VerificationStatus status;

    public VerificationRecorder() {
        this(new VerificationStatus());
    }

    public VerificationRecorder(VerificationStatus status) {
        this.status = status;
    }

    public synchronized VerificationRecorder setChipAuthenticationStatus(VerificationStatus.Verdict verdict, VerificationStatus.ReasonCode reason, CAResult result) {
        status.setEACCA(verdict, reason, result);
        return this;
    }

    public synchronized VerificationRecorder setActiveAuthenticationStatus(VerificationStatus.Verdict verdict, VerificationStatus.ReasonCode reason, ActiveAuthenticationResult result) {
        status.setAA(verdict, reason, result);
        return this;
    }

    public synchronized VerificationRecorder setDataGroupStatus(VerificationStatus.Verdict verdict, VerificationStatus.ReasonCode reason, Map<Integer, HashMatchResult> hashResults) {
        status.setHT(verdict, reason, hashResults);
        return this;
    }

    public synchronized VerificationRecorder setSignatureStatus(VerificationStatus.Verdict verdict, VerificationStatus.ReasonCode reason) {
        status.setDS(verdict, reason);
        return this;
    }

    public synchronized VerificationRecorder setCertificateStatus(VerificationStatus.Verdict verdict, VerificationStatus.ReasonCode reason, List<Certificate> chain) {
        status.setCS(verdict, reason, chain);
        return this;
    }

    public synchronized VerificationStatus getStatus() {
        return status;
    }

    public VerificationStatus build() {
        return getStatus();
    }

    /** The chip authentication verdict. */
    public synchronized VerificationStatus.Verdict getVerdict() {
        return status.getEACCA();
    }

    public synchronized boolean isActiveAuthPresent() {
        return status.getAA().isPresent();
    }

    public synchronized boolean isChipAuthPresent() {
        return status.getEACCA().isPresent();
    }

    public boolean shouldVerifyActiveAuthentication() {
        return isActiveAuthPresent();
    }

    public boolean shouldVerifyChipAuthentication() {
        return isChipAuthPresent();
    }

    public synchronized ActiveAuthenticationResult getActiveAuthResult() {
        return status.getAAResult();
    }

    public synchronized CAResult getChipAuthResult() {
        return status.getEACCAResult();
    }
}
