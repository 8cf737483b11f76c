/*
 * Records the outcome of the BAC, PACE and EAC-TA access-control steps and the credential types
 * used, all in one AccessControlStatus that callers fill through chained setters. The verdict and
 * success getters read the live status. getStatus instead returns a separately built
 * AccessControlStatus, so setters called on it don't change the tracker. Credential types come
 * from the key spec given to setCredentialTypesFromSpec.
 */
package app.passport;

import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import org.jmrtd.AccessKeySpec;

import org.jmrtd.BACKeySpec;
import org.jmrtd.PACEKeySpec;

import nl.galtatia.mrtd.model.AccessControlStatus;

import org.jmrtd.AccessKeySpec;
import org.jmrtd.lds.PACEInfo;
import org.jmrtd.protocol.BACResult;
import org.jmrtd.protocol.EACTAResult;
import org.jmrtd.protocol.PACEResult;

public class AccessControlTracker {
    private static final Logger logger = Logger.getLogger("nl.galtatia.mrtd");
    private AccessControlStatus status = new AccessControlStatus();

    /**
     * Maps a key spec to a one-element list, testing in order, so a spec whose algorithm is "BAP"
     * or that is a BapKeySpec is reported as BAP even if a later test would also match. A null
     * spec yields NONE.
     */
    private static List<AccessControlStatus.AccessCredentialType> credentialTypesFor(AccessKeySpec keySpec) {
        if (keySpec == null) {
            return Collections.singletonList(AccessControlStatus.AccessCredentialType.NONE);
        }
        if ("BAP".equals(keySpec.getAlgorithm()) || (keySpec instanceof app.edl.BapKeySpec)) {
            return Collections.singletonList(AccessControlStatus.AccessCredentialType.BAP);
        }
        if ("BAC".equals(keySpec.getAlgorithm()) || (keySpec instanceof BACKeySpec)) {
            return Collections.singletonList(AccessControlStatus.AccessCredentialType.BAC);
        }
        // For PACE specs the key reference decides: 1 gives BAC and 2 gives CAN, while any other
        // reference falls through to the UNKNOWN result below with a warning.
        if (keySpec instanceof PACEKeySpec) {
            switch (((PACEKeySpec) keySpec).getKeyReference()) {
                case 1:
                    return Collections.singletonList(AccessControlStatus.AccessCredentialType.BAC);
                case 2:
                    return Collections.singletonList(AccessControlStatus.AccessCredentialType.CAN);
            }
        }
        logger.warning("Not able to determine credential type for " + keySpec.getAlgorithm());
        return Collections.singletonList(AccessControlStatus.AccessCredentialType.UNKNOWN);
    }

    /**
     * Builds a new AccessControlStatus by passing each protocol's getter values into the matching
     * setter.
     */
    private static AccessControlStatus copyStatus(AccessControlStatus original) {
        AccessControlStatus copy = new AccessControlStatus();
        copy.setBAC(original.getBAC(), original.getBACReason(), original.getTriedBACEntry(), original.getBACResult());
        copy.setPACE(original.getPACE(), original.getPACEReason(), original.getTriedPACEKey(), original.getPACEInfo(), original.getPACEResult());
        copy.setEACTA(original.getEACTA(), original.getEACTAReason(), original.getEACTAResult());
        List<AccessControlStatus.AccessCredentialType> credentialTypes = original.getCredentialTypesUsed();
        // The credential list is stored as a read-only view, and a null list stays null instead of
        // making unmodifiableList throw.
        copy.setCredentialTypesUsed(credentialTypes == null ? null : Collections.unmodifiableList(credentialTypes));
        return copy;
    }

    public AccessControlStatus getStatus() {
        return copyStatus(this.status);
    }

    public AccessControlStatus.Verdict getBACVerdict() {
        return this.status.getBAC();
    }

    public AccessControlStatus.Verdict getEACTAVerdict() {
        return this.status.getEACTA();
    }

    public AccessControlStatus.Verdict getPACEVerdict() {
        return this.status.getPACE();
    }

    public PACEResult getPACEResult() {
        return this.status.getPACEResult();
    }

    public boolean isBACSucceeded() {
        return this.status.isBACSucceeded();
    }

    public boolean isEACTAPresent() {
        return this.status.isEACTAPresent();
    }

    public boolean isPACEPresent() {
        return this.status.isPACEPresent();
    }

    public boolean isPACESucceeded() {
        return this.status.isPACESucceeded();
    }

    /**
     * Replaces the recorded credential types with the list derived from keySpec and returns this
     * for chaining.
     */
    public AccessControlTracker setCredentialTypesFromSpec(AccessKeySpec keySpec) {
        this.status.setCredentialTypesUsed(credentialTypesFor(keySpec));
        return this;
    }

    /**
     * Forwards verdict, reason, key and result to the status as given; the EAC-TA and PACE setters
     * below work the same way.
     */
    public AccessControlTracker setBAC(AccessControlStatus.Verdict verdict, AccessControlStatus.ReasonCode reason, AccessKeySpec key, BACResult result) {
        this.status.setBAC(verdict, reason, key, result);
        return this;
    }

    public AccessControlTracker setEACTA(AccessControlStatus.Verdict verdict, AccessControlStatus.ReasonCode reason, EACTAResult result) {
        this.status.setEACTA(verdict, reason, result);
        return this;
    }

    public AccessControlTracker setPACE(AccessControlStatus.Verdict verdict, AccessControlStatus.ReasonCode reason, AccessKeySpec key, PACEInfo info, PACEResult result) {
        this.status.setPACE(verdict, reason, key, info, result);
        return this;
    }
}
