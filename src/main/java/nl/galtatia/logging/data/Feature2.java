/*
 * Pairs a feature's required flag with its result text; instances are made through of, because the
 * all-arguments constructor is private.
 */
package nl.galtatia.logging.data;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@EqualsAndHashCode
public class Feature2 {

    /**
     * Either argument may be null, and the Lombok setters still allow later changes.
     */
    public static Feature2 of(Boolean required, String result)
    {
        return new Feature2(required, result);
    }
    /**
     * Whether or not the feature was required.
     */
    private Boolean required;
    /**
     * The result for the feature.
     */
    private String result;

    @Override
    public String toString() {
        return "Feature(required=" + required + ", result=" + result + ")";
    }

}
