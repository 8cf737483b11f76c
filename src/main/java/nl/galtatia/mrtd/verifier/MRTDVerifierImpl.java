package nl.galtatia.mrtd.verifier;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.scuba.tlv.TLVInputStream;

import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.signers.ISO9796d2Signer;
import org.jmrtd.lds.CardSecurityFile;
import org.jmrtd.lds.SODFile;
import org.jmrtd.protocol.PACECAMResult;

import app.passport.AccessFlags;
import app.passport.AuthenticationHandler;
import app.passport.ExceptionLogger;
import app.passport.JmrtdSecurityProvider;
import app.passport.VerificationRecorder;
import nl.galtatia.cert.TrustedCertStore;
import nl.galtatia.mrtd.model.ActiveAuthenticationResult;
import nl.galtatia.mrtd.model.CAResult;
import nl.galtatia.mrtd.model.DocumentType;
import nl.galtatia.mrtd.model.HashMatchResult;
import nl.galtatia.mrtd.model.VerificationStatus;
import nl.galtatia.mrtd.model.VerificationStatus.ReasonCode;
import nl.galtatia.mrtd.model.VerificationStatus.Verdict;

/**
 * Passive authentication of a chip's files: the data group hashes against EF.SOD (HT), the SOD
 * signature by its document signer (DS), and the document signer's chain to a trusted CSCA (CS);
 * also the Active Authentication signature (AA).
 */
public class MRTDVerifierImpl implements AuthenticationHandler {
    private static final Logger LOGGER = Logger.getLogger("nl.galtatia.mrtd");

    private final Collection<?> trustedCertStores;
    private final ExceptionLogger exceptionLogger;

    public MRTDVerifierImpl(Collection<?> trustedCertStores, ExceptionLogger exceptionLogger) {
        this.trustedCertStores = trustedCertStores;
        this.exceptionLogger = exceptionLogger;
    }

    public static AuthenticationHandler getVerifierFromTrustedCertStores(Collection<?> trustedCertStores, ExceptionLogger exceptionLogger) {
        return new MRTDVerifierImpl(trustedCertStores, exceptionLogger);
    }

    private void log(Exception e) {
        LOGGER.log(Level.WARNING, "Verification failed", e);
        if (exceptionLogger != null) {
            exceptionLogger.log(Level.WARNING, e);
        }
    }

    /** The SOD signature by the document signer certificate it carries. */
    @Override
    public void beginAuthentication(SODFile sod, VerificationRecorder vr) {
        if (sod == null) {
            vr.setSignatureStatus(Verdict.PRESENT_FAILED, ReasonCode.READ_ERROR_SOD_FAILURE);
            return;
        }
        try {
            TLVInputStream tlv = new TLVInputStream(new ByteArrayInputStream(sod.getEncoded()));
            tlv.readTag();
            tlv.readLength();
            CMSSignedData signedData = new CMSSignedData(tlv.readValue());
            SignerInformation signer = signedData.getSignerInfos().getSigners().iterator().next();
            boolean valid = signer.verify(new JcaSimpleSignerInfoVerifierBuilder()
                    .setProvider(JmrtdSecurityProvider.getProvider()).build(sod.getDocSigningCertificate()));
            if (valid) {
                vr.setSignatureStatus(Verdict.PRESENT_SUCCEEDED, ReasonCode.SIGNATURE_CHECKED);
            } else {
                vr.setSignatureStatus(Verdict.PRESENT_FAILED, ReasonCode.SIGNATURE_FAILURE);
            }
        } catch (Exception e) {
            log(e);
            vr.setSignatureStatus(Verdict.PRESENT_FAILED, ReasonCode.SIGNATURE_FAILURE);
        }
    }

    /** The document signer certificate's chain to a CSCA of the trusted stores. */
    @Override
    public void beginPaceAuthentication(SODFile sod, VerificationRecorder vr) {
        try {
            X509Certificate ds = sod == null ? null : sod.getDocSigningCertificate();
            if (ds == null) {
                vr.setCertificateStatus(Verdict.PRESENT_FAILED, ReasonCode.READ_ERROR_SOD_FAILURE, null);
                return;
            }
            List<X509Certificate> anchors = new ArrayList<>();
            if (trustedCertStores != null) {
                for (Object store : trustedCertStores) {
                    if (store instanceof TrustedCertStore) {
                        anchors.addAll(((TrustedCertStore) store).getCertificates());
                    }
                }
            }
            if (anchors.isEmpty()) {
                vr.setCertificateStatus(Verdict.PRESENT_FAILED, ReasonCode.NO_CSCA_TRUST_ANCHORS_FOUND_FAILURE, null);
                return;
            }
            for (X509Certificate csca : anchors) {
                if (!csca.getSubjectX500Principal().equals(ds.getIssuerX500Principal())) {
                    continue;
                }
                try {
                    ds.verify(csca.getPublicKey(), JmrtdSecurityProvider.getProvider());
                } catch (Exception e) {
                    continue;
                }
                List<Certificate> chain = Arrays.asList(ds, csca);
                try {
                    ds.checkValidity();
                    csca.checkValidity();
                } catch (Exception e) {
                    vr.setCertificateStatus(Verdict.PRESENT_FAILED, ReasonCode.CERTIFICATE_EXPIRED, chain);
                    return;
                }
                vr.setCertificateStatus(Verdict.PRESENT_SUCCEEDED, ReasonCode.FOUND_A_CHAIN_SUCCEEDED, chain);
                return;
            }
            vr.setCertificateStatus(Verdict.PRESENT_FAILED, ReasonCode.COULD_NOT_BUILD_CHAIN_FAILURE, null);
        } catch (Exception e) {
            log(e);
            vr.setCertificateStatus(Verdict.PRESENT_FAILED, ReasonCode.UNEXPECTED_EXCEPTION_FAILURE, null);
        }
    }

    /** Each data group's hash against the one EF.SOD stores. */
    @Override
    public void storeFiles(Map<Integer, byte[]> files, SODFile sod, VerificationRecorder vr) {
        if (sod == null) {
            vr.setDataGroupStatus(Verdict.PRESENT_FAILED, ReasonCode.READ_ERROR_SOD_FAILURE, null);
            return;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance(sod.getDigestAlgorithm(), JmrtdSecurityProvider.getProvider());
            Map<Integer, byte[]> stored = sod.getDataGroupHashes();
            Map<Integer, HashMatchResult> results = new TreeMap<>();
            ReasonCode failure = null;
            for (Map.Entry<Integer, byte[]> file : files.entrySet()) {
                byte[] storedHash = stored.get(file.getKey());
                byte[] computedHash = digest.digest(file.getValue());
                results.put(file.getKey(), new HashMatchResult(storedHash, computedHash));
                if (storedHash == null) {
                    failure = ReasonCode.STORED_HASH_NOT_FOUND_FAILURE;
                } else if (!Arrays.equals(storedHash, computedHash) && failure == null) {
                    failure = ReasonCode.HASH_MISMATCH_FAILURE;
                }
            }
            if (failure == null) {
                vr.setDataGroupStatus(Verdict.PRESENT_SUCCEEDED, ReasonCode.ALL_HASHES_MATCH, results);
            } else {
                vr.setDataGroupStatus(Verdict.PRESENT_FAILED, failure, results);
            }
        } catch (Exception e) {
            log(e);
            vr.setDataGroupStatus(Verdict.PRESENT_FAILED, ReasonCode.UNSUPPORTED_DIGEST_ALGORITHM_FAILURE, null);
        }
    }

    /** The chip's signature over the challenge with the DG15 key (RSA, ISO 9796-2 scheme 1). */
    @Override
    public boolean checkActiveAuthentication(DocumentType documentType, ActiveAuthenticationResult aaResult, VerificationRecorder vr) {
        if (aaResult == null || aaResult.getResponse() == null || aaResult.getAAConfig() == null) {
            return false;
        }
        if (!(aaResult.getAAConfig().getPublicKey() instanceof RSAPublicKey)) {
            vr.setActiveAuthenticationStatus(Verdict.PRESENT_NOT_CHECKED, ReasonCode.UNSUPPORTED_KEY_TYPE_FAILURE, aaResult);
            return false;
        }
        try {
            RSAPublicKey key = (RSAPublicKey) aaResult.getAAConfig().getPublicKey();
            ISO9796d2Signer signer = new ISO9796d2Signer(new RSAEngine(), new SHA1Digest(), true);
            signer.init(false, new RSAKeyParameters(false, key.getModulus(), key.getPublicExponent()));
            signer.updateWithRecoveredMessage(aaResult.getResponse());
            signer.update(aaResult.getChallenge(), 0, aaResult.getChallenge().length);
            boolean valid = signer.verifySignature(aaResult.getResponse());
            vr.setActiveAuthenticationStatus(valid ? Verdict.PRESENT_SUCCEEDED : Verdict.PRESENT_FAILED,
                    valid ? ReasonCode.SUCCEEDED : ReasonCode.SIGNATURE_FAILURE, aaResult);
            return valid;
        } catch (Exception e) {
            log(e);
            vr.setActiveAuthenticationStatus(Verdict.PRESENT_FAILED, ReasonCode.SIGNATURE_FAILURE, aaResult);
            return false;
        }
    }

    /** Blinded Chip Authentication is checked by the server; nothing is decided here. */
    @Override
    public boolean checkChipAuthentication(DocumentType documentType, CAResult caResult, byte[] dg14, VerificationRecorder vr) {
        return false;
    }

    @Override
    public boolean selectApplication(CardSecurityFile cardSecurityFile, PACECAMResult pacecamResult, VerificationRecorder vr) {
        return false;
    }

    @Override
    public VerificationStatus verifyDocument(DocumentType documentType, AccessFlags accessFlags, Object com, Map<Integer, byte[]> files,
                                             SODFile sod, ActiveAuthenticationResult aaResult, CAResult caResult) {
        VerificationRecorder vr = new VerificationRecorder();
        beginAuthentication(sod, vr);
        beginPaceAuthentication(sod, vr);
        storeFiles(files, sod, vr);
        checkActiveAuthentication(documentType, aaResult, vr);
        return vr.getStatus();
    }

    @Override
    public void cancel() {
    }
}
