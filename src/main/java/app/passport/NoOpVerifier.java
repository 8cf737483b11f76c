/*
 * Implements the authentication handler without verifying anything. Each method that records a
 * status marks it PRESENT_NOT_CHECKED with reason NO_VERIFIER, and each boolean method returns
 * false. Active and chip authentication results passed in are still attached to their statuses.
 */
package app.passport;

import java.util.Map;

import org.jmrtd.lds.CardSecurityFile;
import org.jmrtd.lds.SODFile;
import org.jmrtd.protocol.PACECAMResult;
import nl.galtatia.mrtd.model.ActiveAuthenticationResult;
import nl.galtatia.mrtd.model.CAResult;
import nl.galtatia.mrtd.model.DocumentType;
import nl.galtatia.mrtd.model.VerificationStatus;

public class NoOpVerifier implements AuthenticationHandler {

    @Override
    public VerificationStatus verifyDocument(DocumentType expectedDocumentType, AccessFlags readResult, Object pOwner, Map<Integer, byte[]> rawFileStore, SODFile passportFile, ActiveAuthenticationResult aaResult, CAResult caResult) {
        // A fresh recorder is built here. Only the active and chip authentication results carry
        // over; the file store, security object and other arguments are ignored.
        VerificationRecorder vr = new VerificationRecorder();
        return vr.setDataGroupStatus(VerificationStatus.Verdict.PRESENT_NOT_CHECKED, VerificationStatus.ReasonCode.NO_VERIFIER, null)
                .setSignatureStatus(VerificationStatus.Verdict.PRESENT_NOT_CHECKED, VerificationStatus.ReasonCode.NO_VERIFIER)
                .setCertificateStatus(VerificationStatus.Verdict.PRESENT_NOT_CHECKED, VerificationStatus.ReasonCode.NO_VERIFIER, null)
                .setActiveAuthenticationStatus(VerificationStatus.Verdict.PRESENT_NOT_CHECKED, VerificationStatus.ReasonCode.NO_VERIFIER, aaResult)
                .setChipAuthenticationStatus(VerificationStatus.Verdict.PRESENT_NOT_CHECKED, VerificationStatus.ReasonCode.NO_VERIFIER, caResult)
                .build();
    }

    @Override
    public void beginAuthentication(SODFile passportFile, VerificationRecorder vr) {
        vr.setSignatureStatus(VerificationStatus.Verdict.PRESENT_NOT_CHECKED, VerificationStatus.ReasonCode.NO_VERIFIER);
    }

    @Override
    public boolean checkChipAuthentication(DocumentType expectedDocumentType, CAResult caResult, byte[] rawEF14Data, VerificationRecorder vr) {
        vr.setChipAuthenticationStatus(VerificationStatus.Verdict.PRESENT_NOT_CHECKED, VerificationStatus.ReasonCode.NO_VERIFIER, caResult);
        // Returns false, like every boolean method in this class.
        return false;
    }

    @Override
    public boolean checkActiveAuthentication(DocumentType expectedDocumentType, ActiveAuthenticationResult aaResult, VerificationRecorder vr) {
        vr.setActiveAuthenticationStatus(VerificationStatus.Verdict.PRESENT_NOT_CHECKED, VerificationStatus.ReasonCode.NO_VERIFIER, aaResult);
        return false;
    }

    @Override
    public void cancel() {
    }

    @Override
    public void beginPaceAuthentication(SODFile passportFile, VerificationRecorder vr) {
        vr.setCertificateStatus(VerificationStatus.Verdict.PRESENT_NOT_CHECKED, VerificationStatus.ReasonCode.NO_VERIFIER, null);
    }

    @Override
    public boolean selectApplication(CardSecurityFile selectCommand, PACECAMResult boundKey, VerificationRecorder vr) {
        // Records no status and returns false.
        return false;
    }

    @Override
    public void storeFiles(Map<Integer, byte[]> rawFileStore, SODFile passportFile, VerificationRecorder vr) {
        vr.setDataGroupStatus(VerificationStatus.Verdict.PRESENT_NOT_CHECKED, VerificationStatus.ReasonCode.NO_VERIFIER, null);
    }
}
