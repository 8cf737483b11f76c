package nl.galtatia.logging.data;

import java.io.Serializable;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * One attempt to read the chip: the access control priority used, whether extended length APDUs
 * were enabled, and when it started.
 */
@Data
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class NfcAttempt implements Serializable {

    private static final long serialVersionUID = 1L;

    public static NfcAttempt create(String accessControlPriority, Boolean extendedLengthEnabled, Long timestamp) {
        return new NfcAttempt(accessControlPriority, extendedLengthEnabled, timestamp);
    }

    private String accessControlPriority;
    private Boolean extendedLengthEnabled;
    private Long timestamp;
}
