/*
 * Decodes a validity duration from an ASN.1 sequence of tagged years and months fields. It then
 * orders, compares and hashes durations by total months. Values are read once in the constructor
 * through Asn1Decoder.decodeInt and never change, so equals, compareTo and hashCode agree: 1 year
 * 3 months equals 0 years 15 months.
 */
package app.docmetadata;

import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;

public class ValidityDuration
        implements Comparable<ValidityDuration>
{
    private int years;
    private int months;

    /**
     * The argument must be a SEQUENCE, or the cast throws ClassCastException. Every element must
     * be tagged, or IllegalArgumentException is thrown. A repeated tag number keeps the last
     * element.
     */
    ValidityDuration(ASN1Object dtvalidityDurationObj)
    {
        ASN1Sequence dtvalidityDuration = (ASN1Sequence) dtvalidityDurationObj;

        Map<Integer, ASN1Encodable> elements =
                new HashMap<Integer, ASN1Encodable>(dtvalidityDuration.size());
        for (ASN1Encodable element : dtvalidityDuration)
        {
            if (!(element instanceof ASN1TaggedObject))
                throw new IllegalArgumentException("Unexpected element type in sequence "
                                                   + element.getClass().getCanonicalName());

            ASN1TaggedObject tagged = ASN1TaggedObject.getInstance(element);
            // Keys the untagged inner object by its tag number, so tags 1 and 2 are found in any
            // order.
            elements.put(tagged.getTagNo(), tagged.getBaseObject().toASN1Primitive());
        }

        // A missing years field leaves the int default of 0.
        if (elements.containsKey(1))
            this.years = Asn1Decoder.decodeInt(
                    elements.get(1));

        this.months = 0;
        if (elements.containsKey(2))
            this.months = Asn1Decoder.decodeInt(
                    elements.get(2));
    }

    @Override
    public int compareTo(ValidityDuration other)
    {
        if (this.totalMonths() < other.totalMonths())
            return -1;
        else if (this.totalMonths() > other.totalMonths())
            return 1;
        else
            return 0;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (this.getClass() != obj.getClass())
            return false;

        ValidityDuration other = (ValidityDuration) obj;
        if (this.totalMonths() != other.totalMonths())
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        int result = 1;
        result = 31 * result + this.totalMonths();
        return result;
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("ValidityDuration [");
        // Shows the raw fields, so equal durations such as 1y0m and 0y12m print differently.
        builder.append("years: ").append(this.years);
        builder.append(", months: ").append(this.months);
        builder.append("]");
        return builder.toString();
    }

    public int totalMonths()
    {
        // Example: years 2 and months 5 give 29. Plain int arithmetic, so an extreme years value
        // wraps around.
        return this.years * 12 + this.months;
    }
}
