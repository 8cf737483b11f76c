/*
 * Keeps per-session NFC bookkeeping inside a ReadIDSession's internal state under the key
 * NFCState: a counter, the access key used, and access-control outcomes keyed by counter value.
 * Each public method reads the stored SessionState through stateOf, which builds a fresh one when
 * none is stored, and each mutator writes it back so a fresh object is actually kept. Calling
 * incrementCounter between attempts gives each a new slot; recording twice at the same counter
 * overwrites the earlier outcome. hasBlockingFailure scans all recorded outcomes.
 */
package app.nfc;

import java.io.Serializable;
import java.util.HashMap;

import app.passport.ReadingState;

import nl.galtatia.mrtd.model.AccessControlStatus;
import nl.galtatia.mrtd.model.AccessControlType;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.mrtd.model.ReadIDSessionInternalStateProxy;

import org.jmrtd.AccessKeySpec;

public final class NfcStateStore {
    public static final NfcStateStore instance = new NfcStateStore();

    private NfcStateStore() {
    }

    public static final AccessKeySpec accessKeyOf(ReadIDSession readIDSession) {
        // Null until recordAccessKey has stored a key; reading never stores the fresh state
        // stateOf may build.
        return instance.stateOf(readIDSession).getAccessKey();
    }

    public static final int counterOf(ReadIDSession readIDSession) {
        return instance.stateOf(readIDSession).getCounter();
    }

    public static final void recordAccessControl(
            ReadIDSession readIDSession,
            AccessControlType accessControlType,
            AccessControlStatus accessControlStatus,
            ReadingState readingState) {

        SessionState sessionState = instance.stateOf(readIDSession);
        HashMap<Integer, AccessControlState> controls = sessionState.getAccessControls();
        int counter = sessionState.getCounter();
        controls.put(
                counter,
                new AccessControlState(accessControlType, accessControlStatus, readingState));
        // Writing back matters on the first call, when stateOf built a SessionState the session
        // does not hold yet.
        ReadIDSessionInternalStateProxy.setInternalState(readIDSession, "NFCState", sessionState);
    }

    public static final void incrementCounter(ReadIDSession readIDSession) {
        SessionState sessionState = instance.stateOf(readIDSession);
        // The counter starts at 0, so outcomes recorded before any increment use key 0.
        sessionState.setCounter(sessionState.getCounter() + 1);
        ReadIDSessionInternalStateProxy.setInternalState(readIDSession, "NFCState", sessionState);
    }

    public static final void recordAccessKey(AccessKeySpec accessKeySpec,
                                             ReadIDSession readIDSession) {
        SessionState sessionState  = instance.stateOf(readIDSession);
        sessionState.setAccessKey(accessKeySpec);
        ReadIDSessionInternalStateProxy.setInternalState(readIDSession, "NFCState", sessionState);
    }

    public static final boolean hasBlockingFailure(ReadIDSession readIDSession) {
        // Stops at the first blocking entry; an empty map yields false.
        for (AccessControlState state : instance.stateOf(readIDSession).getAccessControls().values()) {
            if (instance.isBlocking(state)) {
                return true;
            }
        }
        return false;
    }

    // A failure blocks unless it was caused by insufficient credentials; a fatal failure to select the AID blocks too.
    private final boolean isBlocking(AccessControlState accessControlState) {
        if (accessControlState == null) {
            return false;
        }
        AccessControlStatus.Verdict verdict = accessControlState.getVerdict();
        AccessControlStatus.ReasonCode reasonCode = accessControlState.getReasonCode();
        if (AccessControlStatus.Verdict.PRESENT_SUCCEEDED == verdict) {
            return false;
        }
        // Example: PRESENT_FAILED with INSUFFICIENT_CREDENTIALS does not block here but falls
        // through to the reader check below.
        if (AccessControlStatus.Verdict.PRESENT_FAILED == verdict && AccessControlStatus.ReasonCode.INSUFFICIENT_CREDENTIALS != reasonCode) {
            return true;
        }
        ReadingState readingState = accessControlState.getReaderStatus();
        ReadingState.ReadError readError = accessControlState.getReaderError();
        // Other verdicts, and failures blamed on credentials, block only when the reader failed
        // fatally with COULD_NOT_SELECT_AID; the error compared is the one captured with the
        // state.
        if (ReadingState.FAILED_FATAL != readingState || ReadingState.ReadError.COULD_NOT_SELECT_AID != readError) {
            return false;
        }
        return true;
    }

    private final SessionState stateOf(ReadIDSession readIDSession) {
        Serializable obj = ReadIDSessionInternalStateProxy.getInternalState(readIDSession, "NFCState");
        // A missing entry and an object of another class both yield a new empty state.
        if (!(obj instanceof SessionState)) {
            obj = new SessionState();
        }
        return (SessionState) obj;
    }

    private static final class SessionState implements Serializable {
        /**
         * Keyed by counter value, so each counter step holds at most one outcome.
         */
        private final HashMap<Integer, AccessControlState> accessControls = new HashMap<>();
        private int counter;
        private AccessKeySpec accessKey;
        public static final SessionStateFactory factory = new SessionStateFactory();

        public final HashMap<Integer, AccessControlState> getAccessControls() {
            return this.accessControls;
        }

        public final void setCounter(int i) {
            this.counter = i;
        }

        public final void setAccessKey(AccessKeySpec accessKeySpec) {
            this.accessKey = accessKeySpec;
        }

        public final AccessKeySpec getAccessKey() {
            return this.accessKey;
        }

        public final int getCounter() {
            return this.counter;
        }

        public static final class SessionStateFactory {
            private SessionStateFactory() {
            }
        }
    }
}
