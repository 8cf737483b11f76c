/*
 * Copies an MRTD access-control status into an AccessControlStatus2 log record, turning BAC and
 * PACE verdicts, reasons and credential types into names via LogConverter. mapAccessControl writes
 * into the caller's target and adds PACE algorithm details only when PACE was present. One
 * instance is created lazily through the holder class.
 */
package nl.galtatia.logging;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import nl.galtatia.logging.data.AccessControlStatus2;
import nl.galtatia.mrtd.model.AccessControlStatus;
import nl.galtatia.mrtd.model.AccessControlStatus.AccessCredentialType;
import nl.galtatia.mrtd.model.AccessControlStatus.Verdict;

import org.jmrtd.lds.PACEInfo;

public class AccessControlLogMapper {

    private final LogConverter converter;

    /**
     * Constructs AccessControlLogMapper.
     */
    AccessControlLogMapper(LogConverter converter) {
        this.converter = converter;
    }

    /**
     * Fills PACE info in the target log record.
     */
    private void fillPaceInfo(PACEInfo paceInfo, AccessControlStatus2 target) {
        if (paceInfo == null) {
            return;
        }
        target.setUsedPACEAlgorithmOID(paceInfo.getObjectIdentifier());
        BigInteger paceParameterID = paceInfo.getParameterId();
        // Without a parameter ID, only the OID is recorded.
        if (paceParameterID == null) {
            return;
        }
        // IDs longer than 32 bits are skipped rather than truncated by intValue; for example, ID
        // 13 has bitLength 4 and is stored as 13.
        if (paceParameterID.bitLength() > 32) {
            return;
        }
        target.setUsedPACEDomainParametersID(paceInfo.getParameterId().intValue());
    }

    /**
     * Gets the names of the credential types used.
     *
     * @param status access control status
     *
     * @return names of the credential types used
     */
    private String[] credentialTypeNames(AccessControlStatus status) {
        List<AccessCredentialType> credentialTypesUsed = status.getCredentialTypesUsed();
        // A null list and an empty list both give an empty array, so the target never receives
        // null.
        if (credentialTypesUsed == null) {
            return new String[0];
        }
        if (credentialTypesUsed.isEmpty()) {
            return new String[0];
        }
        List<String> credentialTypeNames = new ArrayList<String>(credentialTypesUsed.size());
        for (AccessCredentialType accessCredentialType : credentialTypesUsed) {
            // Null entries are dropped, so three entries with one null give two names.
            if (accessCredentialType == null) {
                continue;
            }
            credentialTypeNames.add(converter.enumName(accessCredentialType));
        }
        return credentialTypeNames.toArray(new String[credentialTypeNames.size()]);
    }

    /**
     * Copies <code>accessControlStatus</code> to <code>target</code>.
     */
    OptionalRef<AccessControlStatus2> mapAccessControl(AccessControlStatus accessControlStatus, AccessControlStatus2 target) {
        // A null status or a null target returns empty and writes nothing.
        if (accessControlStatus == null) {
            return OptionalRef.empty();
        }
        if (target == null) {
            return OptionalRef.empty();
        }
        target.setBACVerdict(converter.enumName(accessControlStatus.getBAC()));
        target.setBACReason(converter.enumName(accessControlStatus.getBACReason()));
        Verdict paceStatus = accessControlStatus.getPACE();
        target.setPACEVerdict(converter.enumName(paceStatus));
        target.setPACEReason(converter.enumName(accessControlStatus.getPACEReason()));
        // PACE info is read only when PACE was attempted, whether it failed or succeeded.
        if (paceStatus == Verdict.PRESENT_FAILED || paceStatus == Verdict.PRESENT_SUCCEEDED) {
            fillPaceInfo(accessControlStatus.getPACEInfo(), target);
        }
        target.setCredentialTypesUsed(credentialTypeNames(accessControlStatus));
        // The returned value wraps the same target object that was passed in.
        return OptionalRef.of(target);
    }

    /**
     * Gets the instance.
     */
    public static AccessControlLogMapper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Holds the lazily created instance.
     */
    private static class InstanceHolder {
        /**
         * The JVM builds this on the first access to the holder, which is the first getInstance
         * call.
         */
        static final AccessControlLogMapper INSTANCE = new AccessControlLogMapper(LogConverter.getInstance());
    }

}
