/*
 * Converts passport-reading results (certificates, active and chip authentication results,
 * verification status and the data groups of a PassportFile) into the logging data objects.
 * Several map methods create a fresh target and pass it to a matching fill method, which writes
 * into a caller-supplied object, so callers can also fill objects they already hold. Every mapping
 * method returns an OptionalRef that is empty when its source is null, and nested results are
 * unwrapped with orElseNull before being set. String and enum conversions go through the shared
 * LogConverter, and one shared mapper is reached through getInstance.
 */
package nl.galtatia.logging;

import java.math.BigInteger;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import app.document.DataGroupRecord;
import nl.galtatia.logging.data.AAConfigData;
import nl.galtatia.logging.data.ActiveAuthenticationData;
import nl.galtatia.logging.data.Certificate2;
import nl.galtatia.logging.data.ChipAuthenticationData;
import nl.galtatia.logging.data.VerificationStatus2;
import nl.galtatia.mrtd.model.AAConfig;
import nl.galtatia.mrtd.model.ActiveAuthenticationResult;
import nl.galtatia.mrtd.model.CAResult;
import nl.galtatia.mrtd.model.VerificationStatus;
import passport.PassportFile;

/**
 * Maps document reading results onto logging data objects.
 */
public class LogMapper {
    /**
     * Converter that turns issuer and subject names, serial numbers, key IDs and enum values into
     * the strings stored in the logged objects.
     */
    private final LogConverter converter;

    /**
     * Package-private, so outside code goes through getInstance while code in this package can
     * supply a different converter.
     */
    LogMapper(final LogConverter converter) {
        this.converter = converter;
    }

    /**
     * Null yields empty. A certificate that is not X.509 still yields a record, carrying only its
     * class name with the final flag false. An X.509 one fills issuer, validity dates, serial
     * number, signature algorithm, subject and version, and sets the flag true.
     */
    OptionalRef<Certificate2> mapCertificate(final Certificate certificate) {
        if (certificate == null) {
            return OptionalRef.empty();
        }
        if (!(certificate instanceof X509Certificate)) {
            return OptionalRef.of(Certificate2.create(certificate.getClass().getName(), null, null, null, null, null, null, null, false));
        }
        final X509Certificate x509Certificate = (X509Certificate) certificate;
        return OptionalRef.of(Certificate2.create(
                certificate.getClass().getName(),
                converter.nullSafeToString(x509Certificate.getIssuerDN()),
                x509Certificate.getNotAfter(),
                x509Certificate.getNotBefore(),
                converter.nullSafeToString(x509Certificate.getSerialNumber()),
                x509Certificate.getSigAlgName(),
                converter.nullSafeToString(x509Certificate.getSubjectDN()),
                x509Certificate.getVersion(),
                true
        ));
    }

    /**
     * Null input, an empty list, or a list whose entries are all null yields empty rather than an
     * empty array. Each null entry is dropped, so for [X.509 cert, null, other cert] the array has
     * two elements in list order.
     */
    OptionalRef<Certificate2[]> mapCertificates(final List<Certificate> certificates) {
        if (certificates == null || certificates.isEmpty()) {
            return OptionalRef.empty();
        }
        final List<Certificate2> mappedCertificates = new ArrayList<>(certificates.size());
        for (final Certificate certificate : certificates) {
            final OptionalRef<Certificate2> optionalCert = mapCertificate(certificate);
            if (optionalCert.isPresent()) {
                mappedCertificates.add(optionalCert.get());
            }
        }
        if (mappedCertificates.isEmpty()) {
            return OptionalRef.empty();
        }
        return OptionalRef.of(mappedCertificates.toArray(new Certificate2[mappedCertificates.size()]));
    }

    /**
     * The excluded set must be non-null because it is queried without a check. Names are matched
     * as "DG" plus the number, so excluding "DG2" hides data group 2 even when it is present. A
     * null map or a missing number also yields empty.
     */
    OptionalRef<byte[]> getDataGroup(final Set<String> excluded,
                                     final Map<Integer, byte[]> dataGroups,
                                     final int dataGroupNumber) {
        if (dataGroups == null) {
            return OptionalRef.empty();
        }
        if (excluded.contains("DG" + dataGroupNumber)) {
            return OptionalRef.empty();
        }
        final byte[] datagroup = dataGroups.get(dataGroupNumber);
        if (datagroup == null) {
            return OptionalRef.empty();
        }
        return OptionalRef.of(datagroup);
    }

    /**
     * The public key is stored in encoded form via getPublicKeyBytes. It stays absent when the
     * config has no key or the key has no encoding.
     */
    OptionalRef<AAConfigData> mapAAConfig(final AAConfig config) {
        if (config == null) {
            return OptionalRef.empty();
        }
        return OptionalRef.of(AAConfigData.create(
                config.getDigestAlgorithm(),
                getPublicKeyBytes(config).orElseNull(),
                config.getSignatureAlgorithm()
        ));
    }

    OptionalRef<ActiveAuthenticationData> mapActiveAuthentication(final ActiveAuthenticationResult activeAuthenticationResult) {
        return fillActiveAuthentication(activeAuthenticationResult, new ActiveAuthenticationData());
    }

    /**
     * The target must be non-null because it is written without a check; mapActiveAuthentication
     * always passes a fresh one. Challenge and response are set as the result returns them, and
     * the AA config is mapped into its own new object.
     */
    OptionalRef<ActiveAuthenticationData> fillActiveAuthentication(final ActiveAuthenticationResult activeAuthenticationResult,
                                                                   final ActiveAuthenticationData activeAuthenticationData) {
        if (activeAuthenticationResult == null) {
            return OptionalRef.empty();
        }
        activeAuthenticationData.setChallenge(activeAuthenticationResult.getChallenge());
        activeAuthenticationData.setResponse(activeAuthenticationResult.getResponse());
        activeAuthenticationData.setAAConfig(mapAAConfig(activeAuthenticationResult.getAAConfig()).orElseNull());
        return OptionalRef.of(activeAuthenticationData);
    }

    OptionalRef<ChipAuthenticationData> mapChipAuthentication(final CAResult caResult) {
        return fillChipAuthentication(caResult, new ChipAuthenticationData());
    }

    /**
     * Returns empty for a null result or a null target, leaving the target untouched.
     */
    OptionalRef<ChipAuthenticationData> fillChipAuthentication(final CAResult caResult,
                                                               final ChipAuthenticationData chipAuthenticationData) {
        if (caResult == null) {
            return OptionalRef.empty();
        }
        if (chipAuthenticationData == null) {
            return OptionalRef.empty();
        }
        // The public key is always set to null here, so a reused target never keeps one from an
        // earlier fill. Only the key ID, as a string, and the OID come from the result.
        chipAuthenticationData.setPublicKey(null);
        chipAuthenticationData.setKeyId(converter.nullSafeToString(caResult.getKeyId()));
        chipAuthenticationData.setOid(caResult.getOid());
        return OptionalRef.of(chipAuthenticationData);
    }

    /**
     * Each verdict and reason pair (AA, CS, DS, EAC-CA, HT) is turned into an enum name string.
     * The AA result, CA result and certificate chain are mapped into fresh objects. Every field is
     * set on each call, even when its source is absent, so earlier values in a reused target are
     * replaced.
     */
    OptionalRef<VerificationStatus2> fillVerificationStatus(final VerificationStatus verificationStatus,
                                                            final VerificationStatus2 verificationStatus2) {
        if (verificationStatus == null) {
            return OptionalRef.empty();
        }
        if (verificationStatus2 == null) {
            return OptionalRef.empty();
        }
        verificationStatus2.setAAReason(converter.enumName(verificationStatus.getAAReason()));
        verificationStatus2.setAAVerdict(converter.enumName(verificationStatus.getAA()));
        verificationStatus2.setAAResult(mapActiveAuthentication(verificationStatus.getAAResult()).orElseNull());
        verificationStatus2.setCSReason(converter.enumName(verificationStatus.getCSReason()));
        verificationStatus2.setCSVerdict(converter.enumName(verificationStatus.getCS()));
        verificationStatus2.setDSReason(converter.enumName(verificationStatus.getDSReason()));
        verificationStatus2.setDSVerdict(converter.enumName(verificationStatus.getDS()));
        verificationStatus2.setEACCAReason(converter.enumName(verificationStatus.getEACCAReason()));
        verificationStatus2.setEACCAVerdict(converter.enumName(verificationStatus.getEACCA()));
        verificationStatus2.setEACCAResult(mapChipAuthentication(verificationStatus.getEACCAResult()).orElseNull());
        verificationStatus2.setHTReason(converter.enumName(verificationStatus.getHTReason()));
        verificationStatus2.setHTVerdict(converter.enumName(verificationStatus.getHT()));
        // An empty chain and a chain of only null entries both map to an absent value, not an
        // empty array.
        verificationStatus2.setCertificateChain(mapCertificates(verificationStatus.getCertificateChain()).orElseNull());
        return OptionalRef.of(verificationStatus2);
    }

    /**
     * Variant of fillDataGroups that writes into a new record.
     */
    OptionalRef<DataGroupRecord> mapDataGroups(final byte[] dg14,
                                               final PassportFile passportFile,
                                               final Set<String> excluded) {
        return fillDataGroups(dg14, passportFile, new DataGroupRecord(), excluded);
    }

    /**
     * A null excluded set is treated as empty, so nothing is hidden. The default is created before
     * the other checks so that getDataGroup never receives null.
     */
    OptionalRef<DataGroupRecord> fillDataGroups(final byte[] dg14,
                                                final PassportFile passportFile,
                                                final DataGroupRecord dataGroups,
                                                Set<String> excluded) {
        if (excluded == null) {
            excluded = new HashSet<>();
        }
        if (passportFile == null) {
            return OptionalRef.empty();
        }
        if (dataGroups == null) {
            return OptionalRef.empty();
        }
        // The dg14 bytes are stored as raw data only when nothing is excluded. Excluding any
        // group, for example {"DG3"}, also leaves the raw data unset, not just the named group.
        if (dg14 != null && excluded.isEmpty()) {
            dataGroups.setRawData(dg14);
        }
        // All sixteen slots are set on every call. A group that is missing from the map or
        // excluded therefore overwrites whatever a reused record held for it.
        final Map<Integer, byte[]> passportFileDataGroups = passportFile.getDataGroups();
        dataGroups.setDg1(getDataGroup(excluded, passportFileDataGroups, 1).orElseNull());
        dataGroups.setDg2(getDataGroup(excluded, passportFileDataGroups, 2).orElseNull());
        dataGroups.setDg3(getDataGroup(excluded, passportFileDataGroups, 3).orElseNull());
        dataGroups.setDg4(getDataGroup(excluded, passportFileDataGroups, 4).orElseNull());
        dataGroups.setDg5(getDataGroup(excluded, passportFileDataGroups, 5).orElseNull());
        dataGroups.setDg6(getDataGroup(excluded, passportFileDataGroups, 6).orElseNull());
        dataGroups.setDg7(getDataGroup(excluded, passportFileDataGroups, 7).orElseNull());
        dataGroups.setDg8(getDataGroup(excluded, passportFileDataGroups, 8).orElseNull());
        dataGroups.setDg9(getDataGroup(excluded, passportFileDataGroups, 9).orElseNull());
        dataGroups.setDg10(getDataGroup(excluded, passportFileDataGroups, 10).orElseNull());
        dataGroups.setDg11(getDataGroup(excluded, passportFileDataGroups, 11).orElseNull());
        dataGroups.setDg12(getDataGroup(excluded, passportFileDataGroups, 12).orElseNull());
        dataGroups.setDg13(getDataGroup(excluded, passportFileDataGroups, 13).orElseNull());
        dataGroups.setDg14(getDataGroup(excluded, passportFileDataGroups, 14).orElseNull());
        dataGroups.setDg15(getDataGroup(excluded, passportFileDataGroups, 15).orElseNull());
        dataGroups.setDg16(getDataGroup(excluded, passportFileDataGroups, 16).orElseNull());

        // Document fields come straight from the PassportFile. fillDocSigningCertificate's return
        // value is ignored here because both of its arguments are already known to be non-null.
        dataGroups.setDocumentCode(passportFile.getDocumentCode());
        dataGroups.setIssuingState(passportFile.getIssuingState());
        fillDocSigningCertificate(passportFile, dataGroups);
        dataGroups.setNationality(passportFile.getNationality());
        final X500Principal principal = passportFile.getIssuer();
        // When an issuer is present its DER encoding is stored. Without one, the issuer field of a
        // reused record keeps its earlier value rather than being cleared.
        if (principal != null) {
            dataGroups.setIssuer(principal.getEncoded());
        }
        final BigInteger serialNumber = passportFile.getSerialNumber();
        dataGroups.setDocumentTypeCode(passportFile.getDocumentTypeCode());
        // The serial number is logged in decimal via BigInteger.toString, so 255 becomes "255".
        dataGroups.setSerialNumber(serialNumber != null ? serialNumber.toString() : null);
        dataGroups.setExpiry(passportFile.getExpiry());
        dataGroups.setOptionalData(passportFile.getOptionalData());

        return OptionalRef.of(dataGroups);
    }

    /**
     * PublicKey.getEncoded may return null for a key that has no encoding, which is why ofNullable
     * is used on the last step.
     */
    OptionalRef<byte[]> getPublicKeyBytes(final AAConfig aaConfig) {
        if (aaConfig == null) {
            return OptionalRef.empty();
        }
        final PublicKey publicKey = aaConfig.getPublicKey();
        if (publicKey == null) {
            return OptionalRef.empty();
        }
        return OptionalRef.ofNullable(publicKey.getEncoded());
    }

    /**
     * Once both arguments are non-null it always returns the record. A null certificate sets only
     * the error text and keeps any earlier certificate bytes. A successful encoding stores the
     * bytes and clears the error. A CertificateException from either call clears the bytes and
     * stores the exception message.
     */
    public OptionalRef<DataGroupRecord> fillDocSigningCertificate(final PassportFile passportFile,
                                                                  final DataGroupRecord dataGroups) {
        if (passportFile == null) {
            return OptionalRef.empty();
        }
        if (dataGroups == null) {
            return OptionalRef.empty();
        }

        try {
            if (passportFile.getDocSigningCertificate() == null) {
                dataGroups.setDocSigningCertificateError("DocSigningCertificate is null");
            } else {
                dataGroups.setDocSigningCertificate(passportFile.getDocSigningCertificate().getEncoded());
                dataGroups.setDocSigningCertificateError(null);
            }
            return OptionalRef.of(dataGroups);
        } catch (final CertificateException e) {
            dataGroups.setDocSigningCertificate(null);
            dataGroups.setDocSigningCertificateError(e.getMessage());
            return OptionalRef.of(dataGroups);
        }
    }

    /**
     * Holder-class idiom: the instance is created when InstanceHolder is first initialized, which
     * happens on the first call here, and the JVM runs that initialization only once.
     */
    public static LogMapper getInstance() {
        return InstanceHolder.instance;
    }

  private static class InstanceHolder {
        /**
         * Built with LogConverter.getInstance(), so every user of this mapper shares the same
         * converter.
         */
        static final LogMapper instance = new LogMapper(LogConverter.getInstance());
    }
}
