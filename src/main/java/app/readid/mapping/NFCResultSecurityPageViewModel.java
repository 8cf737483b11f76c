/*
 * Builds the list of result-page rows for the security side of a finished document read and
 * publishes it once, at construction, through LiveData. The constructor reads the flow, its UI
 * resources and the session from the repository. If the flow or its resources are missing, it
 * publishes an empty list. Otherwise four builders append in a fixed order: document content,
 * access control with verification verdicts, certificate chain details, and per-data-group hash
 * comparisons. Most sections are gathered in a scratch list first, so a section header is added
 * only when it has rows and can be coloured as an error when any row failed.
 */
package app.readid.mapping;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelmelin.core.ServiceLocator;
import com.pelmelin.core.configuration.UIResources;
import com.pelmelin.core.flows.base.Flow;
import com.pelmelin.core.repositories.ReadIDDataRepository;
import com.pelmelin.core.resultpage.model.ResultPageItem;
import com.pelmelin.core.resultpage.model.ResultPageLabelText;
import com.pelmelin.core.resultpage.model.ResultPageSectionHeader;
import com.pelmelin.core.utils.LogUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.res.ViewIds;

import nl.galtatia.mrtd.model.AccessControlStatus;
import nl.galtatia.mrtd.model.DocumentContent;
import nl.galtatia.mrtd.model.HashMatchResult;
import nl.galtatia.mrtd.model.NFCSession;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.mrtd.model.SessionType;
import nl.galtatia.mrtd.model.VerificationStatus;

import util.hex.HexUtils;

public final class NFCResultSecurityPageViewModel extends ViewModel {
    /**
     * Writable source behind the read-only items view that getItems exposes. Every constructor
     * path calls setValue on it exactly once, so observers always get a list, even an empty one.
     */
    private final MutableLiveData<java.util.List<ResultPageItem>> mutableItems;
    private final LiveData<java.util.List<ResultPageItem>> items;

    public NFCResultSecurityPageViewModel(ReadIDDataRepository readIDDataRepository) {
        Intrinsics.checkNotNullParameter(readIDDataRepository, "readIDDataRepository");
        mutableItems = new MutableLiveData();
        items = mutableItems;
        // This local list shadows the items field. The builders fill this list, and only it is
        // handed to mutableItems.
        java.util.List<ResultPageItem> items = new ArrayList();
        Flow flow = readIDDataRepository.getFlow();

        // Without a flow or its UI resources no row can be labelled, so an empty list is published
        // and the builders never run.
        if (flow == null) {
            mutableItems.setValue(items);
            return;
        }

        UIResources uiResources = flow.getUIResources();

        if (uiResources == null) {
            mutableItems.setValue(items);
            return;
        }

        ReadIDSession session = readIDDataRepository.getReadIDSession();

        // A null session skips all four sections, but the list still goes through addNoDataItems
        // before it is published.
        if (session != null) {
            addDocumentContentItems(items, uiResources, session);
            addSecurityItems(items, uiResources, session);
            addCertificateChainItems(items, uiResources, session);
            addHashResultItems(items, uiResources, session);
        }

        ResultMappingKt.addNoDataItems(items, uiResources);
        mutableItems.setValue(items);
    }

    /**
     * Default-argument bridge: when bit 0 of i is set, the repository from ServiceLocator replaces
     * the passed argument, so a null passed alongside mask 1 is never used.
     */
    public /* synthetic */ NFCResultSecurityPageViewModel(
            ReadIDDataRepository readIDDataRepository,
            int i,
            DefaultConstructorMarker defaultConstructorMarker
    ) {
        this((i & 1) != 0 ? ServiceLocator.INSTANCE.getReadIDDataRepository() : readIDDataRepository);
    }

    /**
     * Passes mask 1, so the repository always comes from ServiceLocator.
     */
    public NFCResultSecurityPageViewModel() {
        this(null, 1, null);
    }

    public final LiveData<java.util.List<ResultPageItem>> getItems() {
        return items;
    }

    /**
     * Appends a header and label rows for the LDS version, the NFC features (only when an NFC
     * session exists) and the data-group numbers, then calls removeLeadingSectionHeader on the
     * whole list. Unlike the other builders it does not check for a LIGHT session type.
     */
    private final void addDocumentContentItems(
            java.util.List<ResultPageItem> items,
            UIResources uiResources,
            ReadIDSession session
    ) {
        DocumentContent documentContent = session.getDocumentContent();

        if (documentContent == null) {
            return;
        }

        items.add(new ResultPageSectionHeader(
                uiResources,
                ViewIds.documentContentHeader,
                null));

        ResultMappingKt.addLabelText(
                items,
                uiResources,
                ViewIds.ldsVersionLabel,
                documentContent.getLDSVersion()
        );

        NFCSession nfcSession = session.getNFCSession();

        if (nfcSession != null) {
            ResultMappingKt.addLabelText(
                    items,
                    uiResources,
                    ViewIds.featuresLabel,
                    CollectionsKt.joinToString(nfcSession.getFeatures(), ", ", "", "", -1, "...", null)
            );
        }

        ResultMappingKt.addLabelText(
                items,
                uiResources,
                ViewIds.dataGroupsLabel,
                CollectionsKt.joinToString(documentContent.getDataGroupNumbers(), ", ", "", "", -1, "...", null)
        );

        ResultMappingKt.removeLeadingSectionHeader(items);
    }

    /**
     * Skipped when there is no NFC session or the session type is LIGHT. Access-control and
     * verification rows go into a scratch list, so the security header appears only when at least
     * one row exists. The header is coloured with ERROR_COLOR when any verdict was PRESENT_FAILED.
     */
    private final void addSecurityItems(
            java.util.List<ResultPageItem> items,
            UIResources uiResources,
            ReadIDSession session
    ) {
        NFCSession nfcSession = session.getNFCSession();

        if (nfcSession == null || session.getSessionType() == SessionType.LIGHT) {
            return;
        }

        java.util.List<ResultPageItem> securityItems = new ArrayList();
        addAccessControlItems(
                securityItems,
                uiResources,
                nfcSession.getAccessControlStatus()
        );

        boolean hasFailures = addVerificationItems(
                securityItems,
                uiResources,
                nfcSession.getVerificationStatus()
        );

        if (securityItems.isEmpty()) {
            return;
        }

        items.add(new ResultPageSectionHeader(
                uiResources,
                ViewIds.securityHeader,
                hasFailures ? UIResources.ReadIDColor.ERROR_COLOR : null
        ));

        items.addAll(securityItems);
    }

    /**
     * Adds one access-control row, or none when the status is null or neither BAC nor PACE is set.
     * BAC wins when both succeeded. If BAC is set but failed and PACE succeeded, the row shows
     * "PACE". If neither succeeded, the row shows the not-succeeded message and no text.
     */
    private final void addAccessControlItems(
            java.util.List<ResultPageItem> items,
            UIResources uiResources,
            AccessControlStatus accessControlStatus
    ) {
        if (accessControlStatus == null || accessControlStatus.getBAC() == null && accessControlStatus.getPACE() == null) {
            return;
        }

        String status = null;

        if (accessControlStatus.getBAC() != null && accessControlStatus.isBACSucceeded()) {
            status = "BAC";
        } else if (accessControlStatus.getPACE() != null && accessControlStatus.isPACESucceeded()) {
            status = "PACE";
        }

        if (status == null) {
            items.add(new ResultPageLabelText(
                    uiResources,
                    ViewIds.accessControlLabel,
                    null,
                    ViewIds.accessControlNotSucceeded,
                    null,
                    null,
                    0,
                    null,
                    false));

            return;
        }

        items.add(new ResultPageLabelText(
                uiResources,
                ViewIds.accessControlLabel,
                status,
                0,
                null,
                null,
                0,
                null,
                false));
    }

    private final boolean addVerificationItems(
            java.util.List<ResultPageItem> items,
            UIResources uiResources,
            VerificationStatus verificationStatus
    ) {
        if (verificationStatus == null) {
            return false;
        }

        // Uses non-short-circuit | so all five verdicts are always evaluated and appended. With
        // ||, a failed AA verdict would return true at once, and the EAC-CA, HT, DS and CS rows
        // would be lost. The result is true if any one of them failed.
        return addVerdictItem(
                items,
                uiResources,
                ViewIds.aaLabel,
                verificationStatus.getAA(),
                verificationStatus.getAAReason()
        ) | addVerdictItem(
                items,
                uiResources,
                ViewIds.eacCaLabel,
                verificationStatus.getEACCA(),
                verificationStatus.getEACCAReason()
        ) | addVerdictItem(
                items,
                uiResources,
                ViewIds.htLabel,
                verificationStatus.getHT(),
                verificationStatus.getHTReason()
        ) | addVerdictItem(
                items,
                uiResources,
                ViewIds.dsLabel,
                verificationStatus.getDS(),
                verificationStatus.getDSReason()
        ) | addVerdictItem(
                items,
                uiResources,
                ViewIds.csLabel,
                verificationStatus.getCS(),
                verificationStatus.getCSReason()
        );
    }

    /**
     * Adds one row per non-null verdict. A null verdict adds nothing and returns false. Only
     * PRESENT_FAILED counts as a failure, gets ERROR_COLOR and returns true. Any other verdict is
     * shown with its mapped message and reason label.
     */
    private final boolean addVerdictItem(
            java.util.List<ResultPageItem> items,
            UIResources uiResources,
            int labelResId,
            VerificationStatus.Verdict verdict,
            VerificationStatus.ReasonCode reasonCode
    ) {
        if (verdict == null) {
            return false;
        }

        boolean hasFailed = verdict == VerificationStatus.Verdict.PRESENT_FAILED;

        // The last flag comes from the last list element before this row is added, because
        // arguments are evaluated before add runs. It is false for the first row in an empty list
        // and true after a label row such as the access-control row.
        items.add(new ResultPageLabelText(
                uiResources,
                labelResId,
                null,
                ResultMappingKt.verdictToMessageRes(verdict),
                hasFailed ? UIResources.ReadIDColor.ERROR_COLOR : null,
                null,
                ResultMappingKt.reasonCodeLabelRes(reasonCode),
                null,
                CollectionsKt.lastOrNull(items) instanceof ResultPageLabelText));

        return hasFailed;
    }

    /**
     * Lists each X509 certificate of the chain as its own section, only outside LIGHT sessions and
     * only when a CS verdict and a chain both exist. Index 0 gets the first-certificate title,
     * even when it is also the last entry. The last entry gets the self-signed title when CS is
     * present and its issuer equals its subject. For example, in a three-entry chain, indices 1
     * and 2 get the generic title unless entry 2 is self-signed.
     */
    private final void addCertificateChainItems(
            java.util.List<ResultPageItem> items,
            UIResources uiResources,
            ReadIDSession session
    ) {
        if (session.getSessionType() == SessionType.LIGHT) {
            return;
        }

        NFCSession nfcSession = session.getNFCSession();
        VerificationStatus verificationStatus = nfcSession != null ? nfcSession.getVerificationStatus() : null;
        java.util.List<Certificate> certificateChain = verificationStatus != null ? verificationStatus.getCertificateChain() : null;

        if ((verificationStatus != null ? verificationStatus.getCS() : null) == null || certificateChain == null) {
            return;
        }

        int index = 0;

        for (Object certificateObj : certificateChain) {
            // The index advances before the X509 check, so skipped entries still count. A non-X509
            // entry at position 0 means no later entry gets the first-certificate title.
            int currentIndex = index++;

            // The index becomes negative only after wrapping past Integer.MAX_VALUE. In that case
            // the Kotlin helper throws instead of mislabelling entries.
            if (currentIndex < 0) {
                CollectionsKt.throwIndexOverflow();
            }

            Certificate certificate = (Certificate) certificateObj;

            if (!(certificate instanceof X509Certificate)) {
                continue;
            }

            int titleId;
            if (currentIndex == 0) {
                titleId = ViewIds.firstCertificateTitle;
            } else if (currentIndex == certificateChain.size() - 1 && verificationStatus.isCSPresent()) {
                X509Certificate x509Certificate = (X509Certificate) certificate;
                titleId = Intrinsics.areEqual(
                        x509Certificate.getIssuerX500Principal(),
                        x509Certificate.getSubjectX500Principal()
                ) ? ViewIds.selfSignedCertificateTitle : ViewIds.certificateTitle;
            } else {
                titleId = ViewIds.certificateTitle;
            }

            java.util.List<ResultPageItem> certificateItems = new ArrayList();

            boolean hasFailure = addCertificateDetails(
                    certificateItems,
                    uiResources,
                    (X509Certificate) certificate
            );

            // A certificate whose details produced no rows gets no header at all.
            if (certificateItems.isEmpty()) {
                continue;
            }

            UIResources.ReadIDColor labelColor = hasFailure ? UIResources.ReadIDColor.ERROR_COLOR : null;

            items.add(new ResultPageSectionHeader(
                    uiResources,
                    titleId,
                    labelColor
            ));

            items.addAll(certificateItems);
        }
    }

    /**
     * Adds the detail rows of one certificate and returns true when it is not yet valid or has
     * expired compared with the device clock. For example, a notAfter earlier than now gives a red
     * valid-until row, a true result and a red section header. A null fingerprint is passed on
     * when hashing fails.
     */
    private final boolean addCertificateDetails(
            java.util.List<ResultPageItem> items,
            UIResources uiResources,
            X509Certificate certificate
    ) {
        ResultMappingKt.addLabelText(
                items,
                uiResources,
                ViewIds.serialNumberLabel,
                certificate.getSerialNumber() != null ? certificate.getSerialNumber().toString() : null
        );

        ResultMappingKt.addLabelText(
                items,
                uiResources,
                ViewIds.signatureAlgorithmLabel,
                certificate.getSigAlgName()
        );

        ResultMappingKt.addLabelText(
                items,
                uiResources,
                ViewIds.publicKeyAlgorithmLabel,
                certificate.getPublicKey().getAlgorithm()
        );

        ResultMappingKt.addLabelText(
                items,
                uiResources,
                ViewIds.fingerprintLabel,
                certificateFingerprint(certificate)
        );

        ResultMappingKt.addLabelText(
                items,
                uiResources,
                ViewIds.issuerLabel,
                certificate.getIssuerX500Principal() != null ? certificate.getIssuerX500Principal().toString() : null
        );

        ResultMappingKt.addLabelText(
                items,
                uiResources,
                ViewIds.subjectLabel,
                certificate.getSubjectX500Principal() != null ? certificate.getSubjectX500Principal().toString() : null
        );

        // One timestamp is used for both checks, so both bounds are compared against the same
        // instant. Dates are shown with Date.toString formatting.
        Date now = new Date();
        Date notBefore = certificate.getNotBefore();
        boolean notYetValid = notBefore != null && notBefore.after(now);

        if (notBefore != null) {
            items.add(new ResultPageLabelText(
                    uiResources,
                    ViewIds.validFromLabel,
                    notBefore.toString(),
                    0,
                    notYetValid ? UIResources.ReadIDColor.ERROR_COLOR : null,
                    null,
                    0,
                    null,
                    true));
        }

        Date notAfter = certificate.getNotAfter();
        boolean expired = notAfter != null && notAfter.before(now);

        if (notAfter != null) {
            items.add(new ResultPageLabelText(
                    uiResources,
                    ViewIds.validUntilLabel,
                    notAfter.toString(),
                    0,
                    expired ? UIResources.ReadIDColor.ERROR_COLOR : null,
                    null,
                    0,
                    null,
                    true));
        }

        return notYetValid || expired;
    }

    /**
     * Adds a hash section outside LIGHT sessions when the hash map is non-empty. Entries with a
     * null result or no stored hash are skipped. Rows follow the map's iteration order. Each kept
     * entry yields a status row tagged with its data-group number, followed by stored and computed
     * hash rows.
     */
    private final void addHashResultItems(
            java.util.List<ResultPageItem> items,
            UIResources uiResources,
            ReadIDSession session
    ) {
        if (session.getSessionType() == SessionType.LIGHT) {
            return;
        }

        NFCSession nfcSession = session.getNFCSession();
        VerificationStatus verificationStatus = nfcSession != null ? nfcSession.getVerificationStatus() : null;
        Map<Integer, HashMatchResult> hashResults = verificationStatus != null ? verificationStatus.getHashResults() : null;
        boolean hasNoData = hashResults == null || hashResults.isEmpty();

        if (hasNoData) {
            return;
        }

        java.util.List<ResultPageItem> hashItems = new ArrayList();
        boolean hasFailures = false;

        for (Map.Entry<Integer, HashMatchResult> entry : hashResults.entrySet()) {
            Integer dataGroupNumber = entry.getKey();
            HashMatchResult hashResult = entry.getValue();

            if (hashResult == null || hashResult.getStoredHash() == null) {
                continue;
            }

            // Only a real mismatch counts as a failure. When no hash was computed, isMatch is
            // false, but the row shows the not-computed message without error colour and does not
            // colour the header.
            boolean itemHasFailed = !hashResult.isMatch() && hashResult.getComputedHash() != null;

            hashItems.add(new ResultPageLabelText(
                    uiResources,
                    ViewIds.dataGroupHashLabel,
                    null,
                    hashResult.isMatch() ? ViewIds.hashMatch : hashResult.getComputedHash() == null ? ViewIds.hashNotComputed : ViewIds.hashMismatch,
                    itemHasFailed ? UIResources.ReadIDColor.ERROR_COLOR : null,
                    null,
                    0,
                    dataGroupNumber,
                    !hashItems.isEmpty()));

            addBytesItem(hashItems, uiResources, ViewIds.storedHashLabel, hashResult.getStoredHash());
            addBytesItem(hashItems, uiResources, ViewIds.computedHashLabel, hashResult.getComputedHash());

            hasFailures |= itemHasFailed;
        }

        if (hashItems.isEmpty()) {
            return;
        }

        items.add(new ResultPageSectionHeader(
                uiResources,
                ViewIds.hashResultsHeader,
                hasFailures ? UIResources.ReadIDColor.ERROR_COLOR : null
        ));

        items.addAll(hashItems);
    }

    /**
     * Shows the bytes as spaced hex, or the value-not-available message when the array is null.
     * Both rows use a true last flag.
     */
    private final void addBytesItem(
            java.util.List<ResultPageItem> items,
            UIResources uiResources,
            int labelResId,
            byte[] value
    ) {
        if (value != null) {
            items.add(new ResultPageLabelText(
                    uiResources,
                    labelResId,
                    HexUtils.bytesToHexSpaced(value),
                    0,
                    null,
                    null,
                    0,
                    null,
                    true));
            return;
        }

        items.add(new ResultPageLabelText(
                uiResources,
                labelResId,
                null,
                ViewIds.valueNotAvailable,
                null,
                null,
                0,
                null,
                true));
    }

    /**
     * Returns the SHA-1 digest of the certificate's DER encoding as hex. If encoding fails or the
     * algorithm is missing, it logs the error and returns null.
     */
    private final String certificateFingerprint(X509Certificate certificate) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            messageDigest.update(certificate.getEncoded());
            return HexUtils.bytesToHex(messageDigest.digest());
        } catch (CertificateEncodingException e) {
            LogUtils.e("NFCResultSecurityPageViewModel", "Certificate encoding not supported", e);
        } catch (NoSuchAlgorithmException e) {
            LogUtils.e("NFCResultSecurityPageViewModel", "Digest algorithm not supported", e);
        }

        return null;
    }
}
