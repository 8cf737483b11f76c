/*
 * Turns chip-reading results into resource ids and rows for a result page. Enum values (gender,
 * reason code, verdict) and driving categories map to int resource ids, with 0 meaning no label.
 * The add helpers append ResultPageLabelText rows to a shared List<ResultPageItem> and skip empty
 * values. removeLeadingSectionHeader and addNoDataItems then tidy that list, so they come after
 * the rows are added. resolveVerificationOutcome combines the CS, DS and HT verdicts with the AA
 * and EACCA verdicts through the private predicates below, in a fixed order of checks, and lets
 * document expiry override an otherwise valid result.
 */
package app.readid.mapping;

import app.res.LicenseCategoryCodes;
import app.res.ViewIds;
import com.pelmelin.core.configuration.UIResources;
import com.pelmelin.core.resultpage.model.ResultPageItem;
import com.pelmelin.core.resultpage.model.ResultPageLabelText;
import com.pelmelin.core.resultpage.model.ResultPageSectionHeader;
import com.pelmelin.core.resultpage.model.ResultPageText;
import com.pelmelin.core.utils.FormatUtils;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.Intrinsics;

import nl.galtatia.mrtd.model.CategoryInfo;
import nl.galtatia.mrtd.model.DocumentContent;
import nl.galtatia.mrtd.model.ICAODocumentContent;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.mrtd.model.VerificationStatus;

import kotlin.collections.CollectionsKt;

public final class ResultMappingKt {

    /**
     * Lookup tables from enum ordinal to a dense case number starting at 1, read by
     * genderLabelRes, reasonCodeLabelRes and verdictToMessageRes. An enum constant not listed here
     * keeps the array default 0, and each of those methods sends 0 to its fallback branch.
     */
    public static final class WhenMappings {
        public static final int[] $EnumSwitchMapping$0;
        public static final int[] $EnumSwitchMapping$1;
        public static final int[] $EnumSwitchMapping$2;

        static {
            // Sized by the enum's current constant count, so every ordinal is a valid index.
            int[] genderMapping = new int[ICAODocumentContent.Gender.values().length];
            genderMapping[ICAODocumentContent.Gender.MALE.ordinal()] = 1;
            genderMapping[ICAODocumentContent.Gender.FEMALE.ordinal()] = 2;
            genderMapping[ICAODocumentContent.Gender.UNSPECIFIED.ordinal()] = 3;
            $EnumSwitchMapping$0 = genderMapping;
            // Numbers 1 to 21 here must stay in step with the case labels in reasonCodeLabelRes; a
            // ReasonCode added to the enum but not here maps to 0 and makes that method throw.
            int[] reasonCodeMapping = new int[VerificationStatus.ReasonCode.values().length];
            reasonCodeMapping[VerificationStatus.ReasonCode.SUCCEEDED.ordinal()] = 1;
            reasonCodeMapping[VerificationStatus.ReasonCode.NOT_SUPPORTED.ordinal()] = 2;
            reasonCodeMapping[VerificationStatus.ReasonCode.UNEXPECTED_EXCEPTION_FAILURE.ordinal()] = 3;
            reasonCodeMapping[VerificationStatus.ReasonCode.UNSUPPORTED_KEY_TYPE_FAILURE.ordinal()] = 4;
            reasonCodeMapping[VerificationStatus.ReasonCode.UNSUPPORTED_SIGNATURE_ALGORITHM_FAILURE.ordinal()] = 5;
            reasonCodeMapping[VerificationStatus.ReasonCode.UNSUPPORTED_DIGEST_ALGORITHM_FAILURE.ordinal()] = 6;
            reasonCodeMapping[VerificationStatus.ReasonCode.SIGNATURE_CHECKED.ordinal()] = 7;
            reasonCodeMapping[VerificationStatus.ReasonCode.SIGNATURE_FAILURE.ordinal()] = 8;
            reasonCodeMapping[VerificationStatus.ReasonCode.READ_ERROR_SOD_FAILURE.ordinal()] = 9;
            reasonCodeMapping[VerificationStatus.ReasonCode.FOUND_A_CHAIN_SUCCEEDED.ordinal()] = 10;
            reasonCodeMapping[VerificationStatus.ReasonCode.COULD_NOT_BUILD_CHAIN_FAILURE.ordinal()] = 11;
            reasonCodeMapping[VerificationStatus.ReasonCode.NO_CSCA_TRUST_ANCHORS_FOUND_FAILURE.ordinal()] = 12;
            reasonCodeMapping[VerificationStatus.ReasonCode.ALL_HASHES_MATCH.ordinal()] = 13;
            reasonCodeMapping[VerificationStatus.ReasonCode.STORED_HASH_NOT_FOUND_FAILURE.ordinal()] = 14;
            reasonCodeMapping[VerificationStatus.ReasonCode.HASH_MISMATCH_FAILURE.ordinal()] = 15;
            reasonCodeMapping[VerificationStatus.ReasonCode.READ_ERROR_CONFIGURATION_FAILURE.ordinal()] = 16;
            reasonCodeMapping[VerificationStatus.ReasonCode.CERTIFICATE_EXPIRED.ordinal()] = 17;
            reasonCodeMapping[VerificationStatus.ReasonCode.PRESENCE_DETECTED.ordinal()] = 18;
            reasonCodeMapping[VerificationStatus.ReasonCode.NON_MATCH_ALERT.ordinal()] = 19;
            reasonCodeMapping[VerificationStatus.ReasonCode.NO_VERIFIER.ordinal()] = 20;
            reasonCodeMapping[VerificationStatus.ReasonCode.UNKNOWN.ordinal()] = 21;
            $EnumSwitchMapping$1 = reasonCodeMapping;
            // Verdict.UNKNOWN is not listed, so it maps to 0, and verdictToMessageRes sends it to
            // verdictUnknown.
            int[] verdictMapping = new int[VerificationStatus.Verdict.values().length];
            verdictMapping[VerificationStatus.Verdict.PRESENT_SUCCEEDED.ordinal()] = 1;
            verdictMapping[VerificationStatus.Verdict.PRESENT_FAILED.ordinal()] = 2;
            verdictMapping[VerificationStatus.Verdict.PRESENT_NOT_CHECKED.ordinal()] = 3;
            verdictMapping[VerificationStatus.Verdict.NOT_PRESENT.ordinal()] = 4;
            $EnumSwitchMapping$2 = verdictMapping;
        }
    }

    /**
     * Appends a label row carrying a numeric value and skips value 0, so absent numbers leave no
     * row. The last constructor argument is true only when the list's current last item is already
     * a ResultPageLabelText; on an empty list lastOrNull gives null and the flag is false.
     */
    public static final void addLabelNumber(List<ResultPageItem> list, UIResources uiResources, int label, int value) {
        Intrinsics.checkNotNullParameter(list, "<this>");
        Intrinsics.checkNotNullParameter(uiResources, "uiResources");
        if (value == 0) {
            return;
        }
        list.add(new ResultPageLabelText(uiResources, label, null, value, null, null, 0, null, CollectionsKt.lastOrNull(list) instanceof ResultPageLabelText));
    }

    /**
     * Works like addLabelNumber but for text: null or "" adds nothing, while a blank string such
     * as " " still adds a row because only the length is tested.
     */
    public static final void addLabelText(List<ResultPageItem> list, UIResources uiResources, int label, String text) {
        Intrinsics.checkNotNullParameter(list, "<this>");
        Intrinsics.checkNotNullParameter(uiResources, "uiResources");
        boolean isEmpty = true;
        if (text != null && text.length() != 0) {
            isEmpty = false;
        }
        if (isEmpty) {
            return;
        }
        list.add(new ResultPageLabelText(uiResources, label, text, 0, null, null, 0, null, CollectionsKt.lastOrNull(list) instanceof ResultPageLabelText));
    }

    /**
     * Adds the no-data header and text only when nothing else was added, so it belongs after all
     * other rows have been appended; on a non-empty list it does nothing.
     */
    public static final void addNoDataItems(List<ResultPageItem> list, UIResources uiResources) {
        Intrinsics.checkNotNullParameter(list, "<this>");
        Intrinsics.checkNotNullParameter(uiResources, "uiResources");
        if (list.isEmpty()) {
            list.add(new ResultPageSectionHeader(uiResources, ViewIds.noDataHeader, null));
            list.add(new ResultPageText(uiResources, ViewIds.noDataText));
        }
    }

    /**
     * True only when each of the CS, DS and HT verdicts reports isSucceeded().
     */
    private static final boolean allCoreChecksSucceeded(VerificationStatus verificationStatus) {
        return verificationStatus.getCS().isSucceeded() && verificationStatus.getDS().isSucceeded() && verificationStatus.getHT().isSucceeded();
    }

    private static final boolean areBothNotPresent(VerificationStatus verificationStatus) {
        VerificationStatus.Verdict verdict = VerificationStatus.Verdict.NOT_PRESENT;
        return verificationStatus.getAA() == verdict && verificationStatus.getEACCA() == verdict;
    }

    /**
     * Returns 0 for null. A Gender constant outside MALE, FEMALE and UNSPECIFIED maps to index 0
     * in the table and falls through to genderOther, while UNSPECIFIED (index 3) gets its own
     * resource.
     */
    public static final int genderLabelRes(ICAODocumentContent.Gender gender) {
        if (gender == null) {
            return 0;
        }
        int index = gender == null ? -1 : WhenMappings.$EnumSwitchMapping$0[gender.ordinal()];
        if (index == 1) {
            return ViewIds.genderMale;
        }
        if (index == 2) {
            return ViewIds.genderFemale;
        }
        if (index != 3) {
            return ViewIds.genderOther;
        }
        return ViewIds.genderUnspecified;
    }

    /**
     * Counts NOT_PRESENT and PRESENT_NOT_CHECKED as failures but not null or UNKNOWN, which are
     * left for hasUnknownCoreCheck.
     */
    private static final boolean hasFailedCoreCheck(VerificationStatus verificationStatus) {
        return isNotSuccessful(verificationStatus.getCS()) || isNotSuccessful(verificationStatus.getDS()) || isNotSuccessful(verificationStatus.getHT());
    }

    private static final boolean hasSucceededAuthentication(VerificationStatus verificationStatus) {
        return verificationStatus.getAA() == VerificationStatus.Verdict.PRESENT_SUCCEEDED || verificationStatus.getEACCA() == VerificationStatus.Verdict.PRESENT_SUCCEEDED;
    }

    /**
     * True if either AA or EACCA is null or UNKNOWN; one unknown verdict is enough even when the
     * other is NOT_PRESENT.
     */
    private static final boolean hasUnknownAuthentication(VerificationStatus verificationStatus) {
        return isNullOrUnknown(verificationStatus.getAA()) || isNullOrUnknown(verificationStatus.getEACCA());
    }

    private static final boolean hasUnknownCoreCheck(VerificationStatus verificationStatus) {
        return isNullOrUnknown(verificationStatus.getCS()) || isNullOrUnknown(verificationStatus.getDS()) || isNullOrUnknown(verificationStatus.getHT());
    }

    /**
     * True when one verdict is NOT_PRESENT and the other is NOT_PRESENT or PRESENT_NOT_CHECKED,
     * for example AA NOT_PRESENT with EACCA PRESENT_NOT_CHECKED; two PRESENT_NOT_CHECKED verdicts
     * give false.
     */
    private static final boolean isAuthenticationMissing(VerificationStatus verificationStatus) {
        VerificationStatus.Verdict verdict = VerificationStatus.Verdict.NOT_PRESENT;
        return (verificationStatus.getAA() == verdict && isNotPresentOrUnchecked(verificationStatus.getEACCA())) || (isNotPresentOrUnchecked(verificationStatus.getAA()) && verificationStatus.getEACCA() == verdict);
    }

    /**
     * Parses the interpreted expiry date with FormatUtils and compares it with the current time.
     * Missing document content, or a null parse result, counts as not expired.
     */
    private static final boolean isDocumentExpired(ReadIDSession readIDSession) {
        DocumentContent documentContent = readIDSession.getDocumentContent();
        boolean expired = false;
        if (documentContent != null) {
            Date formatStringToDate = FormatUtils.formatStringToDate(readIDSession.getDocumentContent().getInterpretedDateOfExpiry());
            if (formatStringToDate != null && formatStringToDate.before(new Date())) {
                expired = true;
            }
        }
        return expired;
    }

    private static final boolean isNotPresentOrUnchecked(VerificationStatus.Verdict verdict) {
        return verdict == VerificationStatus.Verdict.NOT_PRESENT || verdict == VerificationStatus.Verdict.PRESENT_NOT_CHECKED;
    }

    private static final boolean isNotSuccessful(VerificationStatus.Verdict verdict) {
        return verdict == VerificationStatus.Verdict.PRESENT_FAILED || verdict == VerificationStatus.Verdict.PRESENT_NOT_CHECKED || verdict == VerificationStatus.Verdict.NOT_PRESENT;
    }

    /**
     * Treats a missing verdict the same as UNKNOWN.
     */
    private static final boolean isNullOrUnknown(VerificationStatus.Verdict verdict) {
        return verdict == null || verdict == VerificationStatus.Verdict.UNKNOWN;
    }

    /**
     * Returns the resource for a driving category string, or 0 when the category is null or
     * unrecognised. Upper-casing with Locale.ROOT keeps results independent of the device locale,
     * so "b+" and "B+" both give categoryBPlus.
     */
    public static final int mapDrivingCategory(CategoryInfo categoryInfo) {
        Intrinsics.checkNotNullParameter(categoryInfo, "<this>");
        String drivingCategory = categoryInfo.getDrivingCategory();
        if (drivingCategory == null) {
            drivingCategory = null;
        } else {
            Locale locale = Locale.ROOT;
            Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
            drivingCategory = drivingCategory.toUpperCase(locale);
            Intrinsics.checkNotNullExpressionValue(drivingCategory, "this as java.lang.String).toUpperCase(locale)");
        }
        if (drivingCategory == null) {
            return 0;
        }
        // Dispatches on String.hashCode and then confirms with equals, since different strings can
        // share a hash; for example "A1" hashes to 65*31+49 = 2064. A1 and A2 share categoryA1A2.
        switch (drivingCategory.hashCode()) {
            case 65:
                return !drivingCategory.equals("A") ? 0 : LicenseCategoryCodes.categoryA;
            case 66:
                return !drivingCategory.equals("B") ? 0 : LicenseCategoryCodes.categoryB;
            case 67:
                return !drivingCategory.equals("C") ? 0 : LicenseCategoryCodes.categoryC;
            case 68:
                return !drivingCategory.equals("D") ? 0 : LicenseCategoryCodes.categoryD;
            case 84:
                return !drivingCategory.equals("T") ? 0 : LicenseCategoryCodes.categoryT;
            case 2064:
                return !drivingCategory.equals("A1") ? 0 : LicenseCategoryCodes.categoryA1A2;
            case 2065:
                return !drivingCategory.equals("A2") ? 0 : LicenseCategoryCodes.categoryA1A2;
            case 2089:
                return !drivingCategory.equals("B+") ? 0 : LicenseCategoryCodes.categoryBPlus;
            case 2092:
                return !drivingCategory.equals("AM") ? 0 : LicenseCategoryCodes.categoryAm;
            case 2095:
                return !drivingCategory.equals("B1") ? 0 : LicenseCategoryCodes.categoryB1;
            case 2115:
                return !drivingCategory.equals("BE") ? 0 : LicenseCategoryCodes.categoryBe;
            case 2126:
                return !drivingCategory.equals("C1") ? 0 : LicenseCategoryCodes.categoryC1;
            case 2146:
                return !drivingCategory.equals("CE") ? 0 : LicenseCategoryCodes.categoryCe;
            case 2157:
                return !drivingCategory.equals("D1") ? 0 : LicenseCategoryCodes.categoryD1;
            case 2177:
                return !drivingCategory.equals("DE") ? 0 : LicenseCategoryCodes.categoryDe;
            case 64897:
                // "ALL" has no resource of its own
                drivingCategory.equals("ALL");
                return 0;
            case 65975:
                return !drivingCategory.equals("C1E") ? 0 : LicenseCategoryCodes.categoryC1e;
            case 66936:
                return !drivingCategory.equals("D1E") ? 0 : LicenseCategoryCodes.categoryD1e;
            default:
                return 0;
        }
    }

    /**
     * Drops the last item when it is a section header, so a header with no rows after it is not
     * shown. Only one trailing header is removed per call, and an empty list is left as is.
     */
    public static final void removeLeadingSectionHeader(List<ResultPageItem> list) {
        Intrinsics.checkNotNullParameter(list, "<this>");
        if (CollectionsKt.lastOrNull(list) instanceof ResultPageSectionHeader) {
            CollectionsKt.removeLast(list);
        }
    }

    /**
     * Returns 0 for null, and every listed ReasonCode has its own resource. A constant missing
     * from the table reaches the default branch and throws NoWhenBranchMatchedException.
     */
    public static final int reasonCodeLabelRes(VerificationStatus.ReasonCode reasonCode) {
        if (reasonCode == null) {
            return 0;
        }
        switch (reasonCode == null ? -1 : WhenMappings.$EnumSwitchMapping$1[reasonCode.ordinal()]) {
            case 1:
                return ViewIds.reasonSucceeded;
            case 2:
                return ViewIds.reasonNotSupported;
            case 3:
                return ViewIds.reasonUnexpectedException;
            case 4:
                return ViewIds.reasonUnsupportedKeyType;
            case 5:
                return ViewIds.reasonUnsupportedSignatureAlgorithm;
            case 6:
                return ViewIds.reasonUnsupportedDigestAlgorithm;
            case 7:
                return ViewIds.reasonSignatureChecked;
            case 8:
                return ViewIds.reasonSignatureFailure;
            case 9:
                return ViewIds.reasonReadErrorSod;
            case 10:
                return ViewIds.reasonFoundAChain;
            case 11:
                return ViewIds.reasonCouldNotBuildChain;
            case 12:
                return ViewIds.reasonNoCscaTrustAnchors;
            case 13:
                return ViewIds.reasonAllHashesMatch;
            case 14:
                return ViewIds.reasonStoredHashNotFound;
            case 15:
                return ViewIds.reasonHashMismatch;
            case 16:
                return ViewIds.reasonReadErrorConfiguration;
            case 17:
                return ViewIds.reasonCertificateExpired;
            case 18:
                return ViewIds.reasonPresenceDetected;
            case 19:
                return ViewIds.reasonNonMatchAlert;
            case 20:
                return ViewIds.reasonNoVerifier;
            case 21:
                return ViewIds.reasonUnknown;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Returns the pair (valid, message resource). Order matters: failed core checks are tested
     * before unknown ones, so PRESENT_FAILED on CS with UNKNOWN on HT gives (false,
     * verificationFailed). AA and EACCA are consulted only when CS, DS and HT all succeed.
     */
    public static final Pair<Boolean, Integer> resolveVerificationOutcome(VerificationStatus verificationStatus, ReadIDSession readIDSession) {
        boolean valid;
        int outcomeRes;
        Intrinsics.checkNotNullParameter(verificationStatus, "<this>");
        Intrinsics.checkNotNullParameter(readIDSession, "readIDSession");
        if (hasFailedCoreCheck(verificationStatus)) {
            outcomeRes = ViewIds.verificationFailed;
            valid = false;
        } else if (hasUnknownCoreCheck(verificationStatus)) {
            // Unknown core verdicts still count as valid, shown with the reasonUnknown message.
            outcomeRes = ViewIds.reasonUnknown;
            valid = true;
        } else if (allCoreChecksSucceeded(verificationStatus)) {
            valid = true;
            // One succeeded authentication is enough; for example AA PRESENT_FAILED with EACCA
            // PRESENT_SUCCEEDED gives chipAuthenticated.
            if (hasSucceededAuthentication(verificationStatus)) {
                outcomeRes = ViewIds.chipAuthenticated;
            } else if (hasUnknownAuthentication(verificationStatus)) {
                outcomeRes = ViewIds.reasonUnknown;
            } else if (areBothNotPresent(verificationStatus)) {
                outcomeRes = ViewIds.noChipAuthentication;
            } else {
                outcomeRes = isAuthenticationMissing(verificationStatus) ? ViewIds.chipAuthenticationNotChecked : ViewIds.verificationFailed;
                valid = false;
            }
        } else {
            outcomeRes = ViewIds.verificationFailed;
            valid = false;
        }
        // An otherwise valid outcome becomes invalid once the document has expired
        return (valid && isDocumentExpired(readIDSession)) ? TuplesKt.to(Boolean.FALSE, Integer.valueOf(ViewIds.documentExpired)) : TuplesKt.to(Boolean.valueOf(valid), Integer.valueOf(outcomeRes));
    }

    /**
     * Never returns 0: null, and any Verdict outside the four mapped ones such as UNKNOWN, gives
     * verdictUnknown.
     */
    public static final int verdictToMessageRes(VerificationStatus.Verdict verdict) {
        if (verdict == null) {
            return ViewIds.verdictUnknown;
        }
        int index = verdict == null ? -1 : WhenMappings.$EnumSwitchMapping$2[verdict.ordinal()];
        if (index == 1) {
            return ViewIds.verdictSucceeded;
        }
        if (index == 2) {
            return ViewIds.verdictFailed;
        }
        if (index == 3) {
            return ViewIds.verdictNotChecked;
        }
        if (index != 4) {
            return ViewIds.verdictUnknown;
        }
        return ViewIds.verdictNotPresent;
    }
}
