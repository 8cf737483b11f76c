/*
 * Records one quality check as a required flag plus a Result outcome, and compares, hashes and
 * prints itself by those two values.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;

public class QualityCriterion implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean required;
    private Result result;

    public enum Result {
        PASSED,
        FAILED,
        DEGRADED,
        DISABLED
    }

    public QualityCriterion(boolean required, Result result) {
        this.required = required;
        this.result = result;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only when the flag and the result both match; Result is an enum, so == compares
        // it, and two null results also match.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        QualityCriterion obj = (QualityCriterion) o;
        if (required != obj.required) return false;
        return this.result == obj.result;
    }

    @Override
    public int hashCode() {
        // Starts at 1 when required and 0 otherwise, then adds 31 times that to the result's hash;
        // a required criterion with a null result hashes to 31.
        int result = (this.required ? 1 : 0);
        result = 31 * result + (this.result != null ? this.result.hashCode() : 0);
        return result;
    }

    public Result getResult() {
        return result;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "QualityCriterion[required=" + required +
                ", result=" + result +
                "]";
    }
}
