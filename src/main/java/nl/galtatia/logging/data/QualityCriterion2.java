/*
 * Immutable pair of a required flag and a result string, built only through create, with equality
 * and hashing based on those two values.
 */
package nl.galtatia.logging.data;

@SuppressWarnings({"WeakerAccess", "EqualsWithItself"})
public class QualityCriterion2 {

    // Boxed so it can be left unset; equals treats null, true and false as three distinct values.
    private final Boolean required;

    private final String result;

    private QualityCriterion2(Boolean required, String result) {
        this.required = required;
        this.result = result;
    }

    public static QualityCriterion2 create(Boolean required, String result) {
        return new QualityCriterion2(required, result);
    }

    protected boolean canEqual(Object other) {
        return other instanceof QualityCriterion2;
    }

    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof QualityCriterion2)) return false;
        final QualityCriterion2 other = (QualityCriterion2) o;
        if (!other.canEqual(this)) return false;
        final Object this$required = this.required;
        final Object other$required = other.required;
        if (this$required == null ? other$required != null : !this$required.equals(other$required))
            return false;
        final Object this$result = this.result;
        final Object other$result = other.result;
        if (this$result == null ? other$result != null : !this$result.equals(other$result))
            return false;
        return true;
    }

    // Boolean.hashCode gives 1231 for true and 1237 for false. So create(true, null) hashes to
    // (1*59+1231)*59+43 = 76153, and create(null, null) hashes to (1*59+43)*59+43 = 6061.
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $required = this.required;
        result = result * PRIME + ($required == null ? 43 : $required.hashCode());
        final Object $result = this.result;
        result = result * PRIME + ($result == null ? 43 : $result.hashCode());
        return result;
    }

    public String toString() {
        return "QualityCriterion(required=" + required + ", result=" + this.result + ")";
    }
}
