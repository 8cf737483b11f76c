/*
 * Works out active-authentication and related chip-security status for ICAO passports and EU
 * driving licences. It uses the data groups listed in the security object, the groups actually
 * read, and the parsed security infos. verifyPresence and verifyAccessControl write verdicts into
 * a recorder or tracker that the caller supplies, and keep some verdicts that are already set.
 * createAaConfig picks the key's data group by document type, parses the public key and pairs it
 * with digest and signature algorithm names. isKeySupported checks an RSA key's size with the
 * instance's cipher. Failures are logged and returned as null or false instead of being thrown.
 */
package app.passport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.Provider;
import java.security.PublicKey;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;

import org.jmrtd.Util;
import org.jmrtd.lds.icao.DG15File;
import nl.galtatia.mrtd.model.AAConfig;
import nl.galtatia.mrtd.model.AccessControlStatus;
import nl.galtatia.mrtd.model.DocumentType;
import nl.galtatia.mrtd.model.VerificationStatus;

public class ActiveAuthVerifier {

    private static final Logger LOG = Logger.getLogger("nl.galtatia");
    /**
     * Shared by all instances; the cipher below is requested from this provider object.
     */
    private static final Provider cipherProvider = JmrtdSecurityProvider.getProvider();
    /**
     * Each isKeySupported call initializes this cipher again with the key it is given; it stays
     * null if the constructor could not create it.
     */
    private Cipher rsaCipher;

    public ActiveAuthVerifier() {
        try {
            // Raw RSA without padding, so the cipher sizes that isKeySupported reads depend only
            // on the key.
            rsaCipher = Cipher.getInstance("RSA/NONE/NoPadding", cipherProvider);
        } catch (GeneralSecurityException ex) {
            // A failure is only logged, so construction still completes.
            LOG.log(Level.WARNING, "Could not construct AA RSA Cipher", ex);
        }
    }

    /**
     * internal helper for getting the right EF data group
     *
     * @param expectedDocumentType the expected document type
     * @return EF number containing the AA public key
     * @throws NumberFormatException if the document type is not supported
     */
    private static int getDataGroupNumber(final DocumentType expectedDocumentType) {
        // Any type other than these two throws, and readAaPublicKey catches that and logs it as a
        // warning.
        switch (expectedDocumentType) {
            case ICAO_MRTD:
                return 15;
            case EU_EDL:
                return 13;
            default:
                throw new NumberFormatException("Unsupported document type: " + expectedDocumentType);
        }
    }

    /**
     * internal helper for reading public key from EF
     *
     * @param expectedDocumentType the expected document type
     * @param rawFileStore raw data groups by number
     * @return the AA public key, or null if it could not be read
     */
    private static PublicKey readAaPublicKey(DocumentType expectedDocumentType, final Map<Integer, byte[]> rawFileStore) {
        try {
            // The map is keyed by data group number, so an EU_EDL looks up 13. An absent entry
            // yields null without any logging.
            final byte[] aaPublicKeyData = rawFileStore.get(getDataGroupNumber(expectedDocumentType));
            if (aaPublicKeyData == null) {
                return null;
            }
            // Malformed bytes surface as IOException, which is logged only at FINE and ends in the
            // null return below.
            final DG15File pkr = new DG15File(new ByteArrayInputStream(aaPublicKeyData));
            return pkr.getPublicKey();
        } catch (NumberFormatException ex) {
            LOG.log(Level.WARNING, "Could not determine data-group number for AA", ex);
        } catch (IOException ex) {
            LOG.log(Level.FINE, "Could not read data-group for AA", ex);
        }
        return null;
    }

    /**
     * internal helper for obtaining hash algorithm to be used in AA
     *
     * @param publicKey the AA public key
     * @param securityInformations the security infos, may be null
     * @return the AA configuration, or null if none can be built
     */
    private static AAConfig buildAaConfig(PublicKey publicKey, Collection<org.jmrtd.lds.SecurityInfo> securityInformations) {
        try {
            // createAaConfig passes a null key when the data group is absent or unreadable, so no
            // config is built.
            if (publicKey == null) {
                LOG.info("Public key is null");
                return null;
            }
            final String algo = publicKey.getAlgorithm();
            if ("RSA".equals(algo)) {
                // RSA keys always get these fixed names, whatever the security infos contain.
                return new AAConfig(publicKey, "SHA1", "SHA1WithRSA/ISO9796-2");
            } else if ("EC".equals(algo) || "ECDSA".equals(algo)) {
                // For EC keys, null security infos give no config. Infos without active
                // authentication entries give a config with no digest and no algorithm.
                if (securityInformations == null) {
                    return null;
                }
                final List<org.jmrtd.lds.ActiveAuthenticationInfo> aaInfos = SecurityInfoUtils.filterActiveAuthInfos(securityInformations);
                if (aaInfos == null || aaInfos.isEmpty()) {
                    return new AAConfig(publicKey, null, null);
                }
                // Only the first entry is used. Two entries, for example, log "Found 2 in EF.DG14,
                // expected 1." and the first one still decides the config.
                final int count = aaInfos.size();
                if (count > 1) {
                    LOG.warning("Found " + count + " in EF.DG14, expected 1.");
                }
                final org.jmrtd.lds.ActiveAuthenticationInfo aaInfo = aaInfos.get(0);
                // The signature algorithm OID becomes its mnemonic name, and JMRTD's Util infers
                // the digest name from that mnemonic.
                final String oid = org.jmrtd.lds.ActiveAuthenticationInfo.lookupMnemonicByOID(aaInfo.getSignatureAlgorithmOID());
                final String digestAlgorithm = Util.inferDigestAlgorithmFromSignatureAlgorithm(oid);
                return new AAConfig(publicKey, digestAlgorithm, oid);
            } else {
                LOG.log(Level.WARNING, "Unsupported public key algorithm " + algo);
                return null;
            }
        } catch (Exception ex) { // NOPMD
            // Any exception from these lookups gives the same null result as an unsupported key.
            LOG.log(Level.WARNING, "Unexpected exception", ex);
            return null;
        }
    }

    /**
     * DG14 missing from the security object gives NOT_PRESENT. Listed but not read gives UNKNOWN.
     * Read but without chip-authentication public key infos gives NOT_PRESENT. Otherwise
     * PRESENT_NOT_CHECKED is written only while the recorder's verdict is still UNKNOWN, so an
     * earlier verdict is kept.
     */
    private static void checkDg14Status(DocumentType expectedDocumentType, Collection<Integer> sodDataGroupNumbers, Collection<Integer> readDataGroupNumbers, Collection<org.jmrtd.lds.SecurityInfo> securityInfos, VerificationRecorder vr) {
        Integer dg14sn = 14;
        if (!sodDataGroupNumbers.contains(dg14sn)) {
            vr.setChipAuthenticationStatus(VerificationStatus.Verdict.NOT_PRESENT, VerificationStatus.ReasonCode.NOT_SUPPORTED, null);
            return;
        }
        if (!readDataGroupNumbers.contains(dg14sn)) {
            vr.setChipAuthenticationStatus(VerificationStatus.Verdict.UNKNOWN, VerificationStatus.ReasonCode.UNKNOWN, null);
            return;
        }
        if (SecurityInfoUtils.filterChipAuthPublicKeyInfos(securityInfos).isEmpty()) {
            vr.setChipAuthenticationStatus(VerificationStatus.Verdict.NOT_PRESENT, VerificationStatus.ReasonCode.NOT_SUPPORTED, null);
            return;
        }
        if (vr.getVerdict() == VerificationStatus.Verdict.UNKNOWN) {
            vr.setChipAuthenticationStatus(VerificationStatus.Verdict.PRESENT_NOT_CHECKED, VerificationStatus.ReasonCode.PRESENCE_DETECTED, null);
        }
    }

    /**
     * Without PACE infos, PACE is recorded as NOT_PRESENT. With them it becomes
     * PRESENT_NOT_PERFORMED only when no PACE verdict is set yet, so a verdict from an actual PACE
     * run is kept.
     */
    private static void checkAccessControlStatus(DocumentType expectedDocumentType, Collection<Integer> sodDataGroupNumbers, Collection<org.jmrtd.lds.SecurityInfo> securityInfos, AccessControlTracker vr) {
        if (SecurityInfoUtils.filterPaceInfos(securityInfos).isEmpty()) {
            vr.setPACE(AccessControlStatus.Verdict.NOT_PRESENT, AccessControlStatus.ReasonCode.NOT_SUPPORTED, null, null, null);
        } else if (!vr.getPACEVerdict().isPresent()) {
            vr.setPACE(AccessControlStatus.Verdict.PRESENT_NOT_PERFORMED, AccessControlStatus.ReasonCode.PRESENCE_DETECTED, null, null, null);
        }

        // Terminal authentication is judged only for ICAO_MRTD, where it needs DG14 in the
        // security object and terminal-authentication infos. An EU_EDL always gets NOT_PRESENT and
        // any other type gets UNKNOWN.
        switch (expectedDocumentType) {
            case ICAO_MRTD:
                if (!sodDataGroupNumbers.contains(14)) {
                    vr.setEACTA(AccessControlStatus.Verdict.NOT_PRESENT, AccessControlStatus.ReasonCode.NOT_SUPPORTED, null);
                    return;
                }
                if (SecurityInfoUtils.filterTerminalAuthInfos(securityInfos).isEmpty()) {
                    vr.setEACTA(AccessControlStatus.Verdict.NOT_PRESENT, AccessControlStatus.ReasonCode.NOT_SUPPORTED, null);
                } else if (vr.getEACTAVerdict() == AccessControlStatus.Verdict.UNKNOWN) {
                    vr.setEACTA(AccessControlStatus.Verdict.PRESENT_NOT_PERFORMED, AccessControlStatus.ReasonCode.PRESENCE_DETECTED, null);
                }
                return;
            case EU_EDL:
                vr.setEACTA(AccessControlStatus.Verdict.NOT_PRESENT, AccessControlStatus.ReasonCode.NOT_SUPPORTED, null);
                return;
            default:
                vr.setEACTA(AccessControlStatus.Verdict.UNKNOWN, AccessControlStatus.ReasonCode.UNKNOWN, null);
        }
    }

    /**
     * Records whether the AA data group (DG15 for ICAO MRTD, DG13 for EU EDL)
     * is among the given data group numbers.
     *
     * @param expectedDocumentType the expected document type
     * @param sodDataGroupNumbers the data group numbers to check
     * @param vr the verification medium
     */
    private static void checkAaPresence(DocumentType expectedDocumentType, Collection<Integer> sodDataGroupNumbers, VerificationRecorder vr) {
        // Every branch writes a status, whatever the recorder already holds.
        switch (expectedDocumentType) {
            case ICAO_MRTD:
                if (sodDataGroupNumbers.contains(15)) {
                    vr.setActiveAuthenticationStatus(VerificationStatus.Verdict.PRESENT_NOT_CHECKED, VerificationStatus.ReasonCode.PRESENCE_DETECTED, null);
                } else {
                    vr.setActiveAuthenticationStatus(VerificationStatus.Verdict.NOT_PRESENT, VerificationStatus.ReasonCode.NOT_SUPPORTED, null);
                }
                break;
            case EU_EDL:
                if (sodDataGroupNumbers.contains(13)) {
                    vr.setActiveAuthenticationStatus(VerificationStatus.Verdict.PRESENT_NOT_CHECKED, VerificationStatus.ReasonCode.PRESENCE_DETECTED, null);
                } else {
                    vr.setActiveAuthenticationStatus(VerificationStatus.Verdict.NOT_PRESENT, VerificationStatus.ReasonCode.NOT_SUPPORTED, null);
                }
                break;
            default:
                vr.setActiveAuthenticationStatus(VerificationStatus.Verdict.NOT_PRESENT, VerificationStatus.ReasonCode.NOT_SUPPORTED, null);
        }
    }

    /**
     * Only RSA keys qualify. A key passes when the block size is at least 255 or the output size
     * for a 20-byte input is at least 256. Raw RSA output is the modulus length in bytes, so a
     * 2048-bit key gives 256 and passes, while a 1024-bit key gives 128 and fails.
     */
    public boolean isKeySupported(AAConfig aaConf) {
        final Key pk = aaConf.getPublicKey();
        try {
            final String algo = pk.getAlgorithm();
            if (!"RSA".equals(algo)) {
                return false;
            }
            rsaCipher.init(Cipher.ENCRYPT_MODE, pk);
            boolean okay = rsaCipher.getBlockSize() >= 255 || rsaCipher.getOutputSize(20) >= 256;
            return okay;
        } catch (GeneralSecurityException ex) {
            LOG.log(Level.WARNING, "Unexpected security exception", ex);
            return false;
        }
    }

    /**
     * The DG14 check runs first; each check writes its own status on the same recorder.
     */
    public void verifyPresence(DocumentType expectedDocumentType, Collection<Integer> sodDataGroupNumbers, Collection<Integer> readDataGroupNumbers, Collection<org.jmrtd.lds.SecurityInfo> securityInfos, VerificationRecorder vr) {
        checkDg14Status(expectedDocumentType, sodDataGroupNumbers, readDataGroupNumbers, securityInfos, vr);
        checkAaPresence(expectedDocumentType, sodDataGroupNumbers, vr);
    }

    public void verifyAccessControl(DocumentType expectedDocumentType, Collection<Integer> sodDataGroupNumbers, Collection<org.jmrtd.lds.SecurityInfo> securityInfos, AccessControlTracker vr) {
        checkAccessControlStatus(expectedDocumentType, sodDataGroupNumbers, securityInfos, vr);
    }

    /**
     * Returns null when the key's group is missing or unreadable, the document type is
     * unsupported, or the key is neither RSA nor EC.
     */
    public AAConfig createAaConfig(DocumentType expectedDocumentType, final Map<Integer, byte[]> rawFileStore, Collection<org.jmrtd.lds.SecurityInfo> securityInfos) {
        final PublicKey pk = readAaPublicKey(expectedDocumentType, rawFileStore);
        return buildAaConfig(pk, securityInfos);
    }
}
