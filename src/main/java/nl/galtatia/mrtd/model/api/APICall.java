/*
 * Holds a nullable Long duration and a nullable Boolean timeout flag as one serializable value. It
 * can be built with the no-arg constructor and setters, or in one step with the of factory. equals
 * and hashCode compare both fields and treat null as a value of its own, so two instances match
 * only when both fields match.
 */
package nl.galtatia.mrtd.model.api;

import java.io.Serializable;

public class APICall implements Serializable {
    /**
     * A fixed id keeps Java serialization accepting stored instances for as long as this field
     * layout holds.
     */
    private static final long serialVersionUID = 532214L;
    private Long duration;
    private Boolean timeout;

    public APICall() {
    }

    private APICall(Long duration, Boolean timeout) {
        this.duration = duration;
        this.timeout = timeout;
    }

    public static APICall of(Long duration, Boolean timeout) {
        return new APICall(duration, timeout);
    }

    public Long getDuration() {
        return this.duration;
    }

    public Boolean getTimeout() {
        return this.timeout;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public void setTimeout(Boolean timeout) {
        this.timeout = timeout;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            APICall other = (APICall) o;
            Long duration = this.duration;
            if (duration != null) {
                if (!duration.equals(other.duration)) {
                    return false;
                }
            } else if (other.duration != null) {
                return false;
            }

            Boolean timeout = this.timeout;
            Boolean otherTimeout = other.timeout;
            if (timeout != null) {
                return timeout.equals(otherTimeout);
            } else {
                return otherTimeout == null;
            }
        } else {
            return false;
        }
    }

    public int hashCode() {
        int durationHash = this.duration != null ? this.duration.hashCode() : 0;
        int timeoutHash = this.timeout != null ? this.timeout.hashCode() : 0;
        // Nulls hash as 0, so duration 10 with timeout true gives 10 * 31 + 1231 = 1541, since
        // Boolean.TRUE hashes to 1231.
        return durationHash * 31 + timeoutHash;
    }

    public String toString() {
        String durationText = String.valueOf(this.duration);
        return "APICall{duration=" + durationText + ", timeout=" + String.valueOf(this.timeout) + "}";
    }
}
