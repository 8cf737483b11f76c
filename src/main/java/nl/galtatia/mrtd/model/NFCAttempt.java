/*
 * Records one NFC reading attempt: the access control priority used, whether extended length was
 * enabled, and a timestamp. Values are given once through the three-argument constructor or the of
 * factory. There are no setters, and the no-argument constructor leaves all three fields null.
 * equals and hashCode use all three fields, so two attempts with the same settings but different
 * timestamps are distinct, for example as set members or map keys.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;

import nl.galtatia.mrtd.model.MRTDConfiguration.AccessControlPriority;

/**
 * Describes a single NFC reading attempt.
 * 
 */
public class NFCAttempt implements Serializable {

    /**
     * The serial version ID
     */
    private static final long serialVersionUID = 1L;

    /**
     * Any of these may be null; equals, hashCode and toString handle null for each.
     */
    private AccessControlPriority accessControlPriority;
    private Boolean extendedLengthEnabled;
    private Long timestamp;

    /**
     * Constructor
     */
    public NFCAttempt() {}

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }

        NFCAttempt that = (NFCAttempt) o;

        // An identity check is enough for an enum constant and covers null on either side.
        if (this.accessControlPriority != that.accessControlPriority) {
            return false;
        }
        if (this.extendedLengthEnabled != null ? !this.extendedLengthEnabled.equals(that.extendedLengthEnabled) :
                that.extendedLengthEnabled != null) {
            return false;
        }
        // Compares timestamps by value through equals, since == on boxed Long values compares
        // references and can fail outside the small cached range.
        return this.timestamp != null ? this.timestamp.equals(that.timestamp) : that.timestamp == null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Starts from the priority's identity-based enum hash, which may differ between JVM runs,
        // then folds in the other two fields as 31 * result + hash with 0 for null.
        int result = this.accessControlPriority != null ? this.accessControlPriority.hashCode() : 0;
        result = 31 * result + (this.extendedLengthEnabled != null ? this.extendedLengthEnabled.hashCode() : 0);
        result = 31 * result + (this.timestamp != null ? this.timestamp.hashCode() : 0);
        return result;
    }

    public NFCAttempt(final AccessControlPriority accessControlPriority, final Boolean extendedLengthEnabled,
            final Long timestamp) {
        this.accessControlPriority = accessControlPriority;
        this.extendedLengthEnabled = extendedLengthEnabled;
        this.timestamp = timestamp;
    }

    /**
     * Same as the three-argument constructor and returns a new instance on each call.
     */
    public static NFCAttempt of(AccessControlPriority accessControlPriority, Boolean extendedLengthEnabled, Long timestamp) {
        return new NFCAttempt(accessControlPriority, extendedLengthEnabled, timestamp);
    }

    /**
     * @return the accessControlPriority
     */
    public AccessControlPriority getAccessControlPriority() {
        return this.accessControlPriority;
    }

    /**
     * @return the extendedLengthEnabled
     */
    public Boolean getExtendedLengthEnabled() {
        return this.extendedLengthEnabled;
    }

    /**
     * @return the timestamp
     */
    public Long getTimestamp() {
        return this.timestamp;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return
                "NFCAttempt{" +
                        "accessControlPriority=" + accessControlPriority +
                        ", extendedLengthEnabled=" + extendedLengthEnabled +
                        ", timestamp=" + timestamp +
                        '}';
    }
}
