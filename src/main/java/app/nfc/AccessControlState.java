/*
 * Captures, as a serializable snapshot, the outcome of one access-control step: which protocol
 * ran, the verdict and reason code taken from an AccessControlStatus for that protocol, and the
 * reader's state and error at that moment. The public constructor hands the status to the nested
 * factory, which picks the protocol-specific verdict and reason, then delegates to the private
 * constructor that stores them. Every field is final, so a state never changes after it is built.
 */
package app.nfc;

import java.io.Serializable;

import app.passport.ReadingState;

import nl.galtatia.mrtd.model.AccessControlStatus;
import nl.galtatia.mrtd.model.AccessControlType;

public final class AccessControlState implements Serializable {
    private final AccessControlType accessType;
    private final AccessControlStatus.ReasonCode reasonCode;
    private final ReadingState readerStatus;
    /** The reader's error when this state was taken; the ReadingState constant's own error changes with later reads. */
    private final ReadingState.ReadError readerError;
    private final AccessControlStatus.Verdict verdict;
    /**
     * Shared and stateless; its methods are private, so only the enclosing class can call them.
     */
    public static final AccessControlStateFactory factory = new AccessControlStateFactory();

    private AccessControlState(AccessControlType accessControlType,
                               AccessControlStatus.Verdict verdict,
                               AccessControlStatus.ReasonCode reasonCode,
                               ReadingState readingState) {
        this.accessType = accessControlType;
        this.verdict = verdict;
        this.reasonCode = reasonCode;
        this.readerStatus = readingState;
        // A null reading state is accepted and leaves both reader fields null.
        this.readerError = readingState == null ? null : readingState.getError();
    }

    public AccessControlState(AccessControlType type,
                              AccessControlStatus accessControlStatus,
                              ReadingState readingState) {
        // Verdict and reason both come from the same status before the private constructor runs;
        // the status must be non-null unless the type is UNKNOWN, because every other branch calls
        // its getters, and a null type makes the switch throw NullPointerException.
        this(type,
                factory.computeVerdict(type, accessControlStatus),
                factory.computeReason(type, accessControlStatus),
                readingState);
    }

    public final ReadingState getReaderStatus() {
        return readerStatus;
    }

    public final ReadingState.ReadError getReaderError() {
        return readerError;
    }

    public final AccessControlStatus.ReasonCode getReasonCode() {
        return reasonCode;
    }

    public final AccessControlStatus.Verdict getVerdict() {
        return verdict;
    }

    /**
     * Picks the verdict and reason code that belong to the given access control type.
     */
    public static final class AccessControlStateFactory {
        private AccessControlStateFactory() {
        }

        private final AccessControlStatus.Verdict computeVerdict(AccessControlType accessControlType,
                                                                 AccessControlStatus accessControlStatus) {
            // BAC and BAP share the BAC verdict, and UNKNOWN ignores the status; unlike
            // computeReason, a null verdict from the status is passed through as null.
            switch (accessControlType) {
                case BAC:
                case BAP:
                    AccessControlStatus.Verdict bac = accessControlStatus.getBAC();
                    return bac;
                case PACE:
                    AccessControlStatus.Verdict pace = accessControlStatus.getPACE();
                    return pace;
                case TA:
                    AccessControlStatus.Verdict eacta = accessControlStatus.getEACTA();
                    return eacta;
                case UNKNOWN:
                    return AccessControlStatus.Verdict.UNKNOWN;
                default: return AccessControlStatus.Verdict.UNKNOWN;
            }
        }

        private final AccessControlStatus.ReasonCode computeReason(AccessControlType accessControlType,
                                                                   AccessControlStatus accessControlStatus) {
            switch (accessControlType) {
                case BAC:
                case BAP:
                    AccessControlStatus.ReasonCode bacReason = accessControlStatus.getBACReason();
                    // Null reasons become UNKNOWN, so NfcStateStore.isBlocking always compares
                    // against a non-null code.
                    if (bacReason != null) {
                        return bacReason;
                    }
                    return AccessControlStatus.ReasonCode.UNKNOWN;
                case PACE:
                    AccessControlStatus.ReasonCode paceReason = accessControlStatus.getPACEReason();
                    if (paceReason != null) {
                        return paceReason;
                    }
                    return AccessControlStatus.ReasonCode.UNKNOWN;
                case TA:
                    AccessControlStatus.ReasonCode eactaReason = accessControlStatus.getEACTAReason();
                    if (eactaReason != null) {
                        return eactaReason;
                    }
                    return AccessControlStatus.ReasonCode.UNKNOWN;
                case UNKNOWN:
                    return AccessControlStatus.ReasonCode.UNKNOWN;
                default:
                    return AccessControlStatus.ReasonCode.UNKNOWN;
            }
        }
    }
}
