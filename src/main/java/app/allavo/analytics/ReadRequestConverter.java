/*
 * Translates the reading library's MRTDReadRequest and its builder enums into the model-side
 * MRTDConfiguration and preference enums. applyReadRequest copies the request's settings onto a
 * configuration supplied by the caller. While copying, it cleans the allowed FID list and derives
 * an access-control priority from the request's option and PACE flag. The two to...Preference
 * methods map enum constants by name and return null for null or unmapped values.
 */
package app.allavo.analytics;

import java.util.List;

import kotlin.collections.CollectionsKt;

import nl.galtatia.mrtd.model.AccessControlPreference;
import nl.galtatia.mrtd.model.ExtendedLengthAPDUPreference;
import nl.galtatia.mrtd.model.MRTDConfiguration;
import nl.galtatia.nfcjmrtd.MRTDReadRequest;
import nl.galtatia.nfcjmrtd.MRTDReadRequestBuilder;

public final class ReadRequestConverter {
    /**
     * Null or empty input gives null; otherwise a new list built from CollectionsKt.distinct.
     */
    private final List<Short> filterAllowedFids(List<Short> list) {
        boolean z;
        if (list != null && !list.isEmpty()) {
            z = false;
        } else {
            z = true;
        }
        if (z) {
            return null;
        }
        // Kotlin's distinct keeps first occurrences in their original order, e.g. [0x0101, 0x0102,
        // 0x0101] becomes [0x0101, 0x0102].
        return CollectionsKt.toList(CollectionsKt.distinct(list));
    }

    /**
     * Only the two ONLY options fix a single protocol. AUTO, both PREFERRED options and null fall
     * through to the PACE flag. Example: BAC_PREFERRED with PACE enabled gives PACE_BAC, and with
     * PACE disabled gives BAC_PACE.
     */
    private final MRTDConfiguration.AccessControlPriority resolveAccessControlPriority(MRTDReadRequestBuilder.AccessControlOption accessControlOption, boolean isPaceEnabled) {
        if (accessControlOption == MRTDReadRequestBuilder.AccessControlOption.BAC_ONLY) {
            return MRTDConfiguration.AccessControlPriority.BAC;
        }
        if (accessControlOption == MRTDReadRequestBuilder.AccessControlOption.PACE_ONLY) {
            return MRTDConfiguration.AccessControlPriority.PACE;
        }
        return isPaceEnabled ? MRTDConfiguration.AccessControlPriority.PACE_BAC : MRTDConfiguration.AccessControlPriority.BAC_PACE;
    }

    /**
     * Maps one to one by constant name; a null input or an unlisted constant gives null.
     */
    public final AccessControlPreference toAccessControlPreference(MRTDReadRequestBuilder.AccessControlOption accessControlOption) {
        if (accessControlOption == null) {
            return null;
        }
        switch (accessControlOption) {
            case BAC_ONLY:
                return AccessControlPreference.BAC_ONLY;
            case PACE_ONLY:
                return AccessControlPreference.PACE_ONLY;
            case AUTO:
                return AccessControlPreference.AUTO;
            case BAC_PREFERRED:
                return AccessControlPreference.BAC_PREFERRED;
            case PACE_PREFERRED:
                return AccessControlPreference.PACE_PREFERRED;
            default:
                return null;
        }
    }

    /**
     * Only AUTO and DISABLED have counterparts; null or any other constant maps to null.
     */
    public final ExtendedLengthAPDUPreference toExtendedLengthPreference(MRTDReadRequestBuilder.ExtendedLengthAPDUPreference extendedLengthAPDUPreference) {
        if (extendedLengthAPDUPreference == null) {
            return null;
        }
        switch (extendedLengthAPDUPreference) {
            case AUTO:
                return ExtendedLengthAPDUPreference.AUTO;
            case DISABLED:
                return ExtendedLengthAPDUPreference.DISABLED;
            default:
                return null;
        }
    }

    /**
     * Mutates and returns the same target instance. Each setter below is called without a
     * condition, so a null or default value in the request overwrites what the target held.
     */
    public final MRTDConfiguration applyReadRequest(MRTDReadRequest mrtdReadRequest, MRTDConfiguration targetMRTDConfiguration) {
        targetMRTDConfiguration.setAAEnabled(mrtdReadRequest.isAAEnabled$library_release());
        // An empty FID list is stored as null, and duplicate FIDs are dropped.
        targetMRTDConfiguration.setAllowedFIDs(filterAllowedFids(mrtdReadRequest.getAllowedFIDs$library_release()));
        targetMRTDConfiguration.setBACByDefaultEnabled(mrtdReadRequest.isBACByDefaultEnabled$library_release());
        targetMRTDConfiguration.setCSCAKeyStoreType(mrtdReadRequest.getCscaKeyStoreType$library_release());
        targetMRTDConfiguration.setDebugModeEnabled(mrtdReadRequest.isDebugModeEnabled$library_release());
        targetMRTDConfiguration.setDocumentType(mrtdReadRequest.getDocumentType$library_release());
        targetMRTDConfiguration.setDSCSEnabled(mrtdReadRequest.isDSCSEnabled$library_release());
        targetMRTDConfiguration.setEACCAEnabled(mrtdReadRequest.isEACCAEnabled$library_release());
        targetMRTDConfiguration.setExtendedLengthAPDUEnabled(mrtdReadRequest.isExtendedLengthAPDUEnabled$library_release());
        targetMRTDConfiguration.setExtendedLengthMaxBufferBlockSize(mrtdReadRequest.getExtendedLengthMaxBufferBlockSize$library_release());
        targetMRTDConfiguration.setNFCMinimalIsoDepTimeout(mrtdReadRequest.getNfcMinimalIsoDepTimeout$library_release());
        targetMRTDConfiguration.setNFCReaderModePresenceCheckDelay(mrtdReadRequest.getNfcReaderModePresenceCheckDelay$library_release());
        targetMRTDConfiguration.setPACEEnabled(mrtdReadRequest.isPACEEnabled$library_release());
        // Derived from the request's own option and PACE flag rather than from the target, so it
        // agrees with the PACE value copied just above.
        targetMRTDConfiguration.setAccessControlPriority(resolveAccessControlPriority(mrtdReadRequest.getAccessControlOption$library_release(),
                mrtdReadRequest.isPACEEnabled$library_release()));
        return targetMRTDConfiguration;
    }
}
