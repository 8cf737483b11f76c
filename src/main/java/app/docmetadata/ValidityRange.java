/*
 * Decodes a validity range from an ASN.1 list of one to three elements. Tag 1 holds a
 * ValidityDuration, tag 2 a minimum age and tag 3 a maximum age; a bare untagged SEQUENCE is also
 * taken as the duration. The constructor sets all three fields once. isAgeInRange checks an age
 * against the bounds, while equals and hashCode use all three fields, comparing the duration by
 * its total months.
 */
package app.docmetadata;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;

public class ValidityRange
{
    /**
     * Shared by all instances for warnings about irregular but accepted layouts.
     */
    private static final Logger logger = Logger.getLogger("nl.galtatia.docmetadata");

    private ValidityDuration maxValidity;
    private int minAge;
    private int maxAge;

    /**
     * Asn1Decoder.toList expands a SEQUENCE or SET into its elements and wraps any other object as
     * a one-element list, so a single tagged field passes the size check. Zero or more than three
     * elements throw IllegalArgumentException.
     */
    ValidityRange(ASN1Object dtvalidityRangeObj)
    {
        List<ASN1Encodable> elementList = Asn1Decoder.toList(dtvalidityRangeObj);
        if (elementList.size() < 1 || elementList.size() > 3)
            throw new IllegalArgumentException(
                    "Expected sequence of min length 1, max length 3, found length "
                    + elementList.size());

        // -1 marks an absent age bound and null an absent duration; isAgeInRange and equals rely
        // on these markers.
        this.maxValidity = null;
        this.minAge = -1;
        this.maxAge = -1;

        Map<Integer, ASN1Encodable> elements =
                new HashMap<Integer, ASN1Encodable>(elementList.size());
        for (ASN1Encodable element : elementList)
        {
            if (element instanceof ASN1TaggedObject)
            {
                ASN1TaggedObject tagged = ASN1TaggedObject.getInstance(element);
                // Tag numbers other than 1 to 3 are stored but never read. A duplicate tag keeps
                // its last element.
                elements.put(tagged.getTagNo(), tagged.getBaseObject().toASN1Primitive());
            }
            else if (element instanceof ASN1Sequence)
            {
                // An untagged sequence is accepted as the validity duration
                logger.warning("Found untagged sequence in validity range");
                maxValidity = parseDuration(element);
            }
            else
            {
                throw new IllegalArgumentException("Unexpected element in sequence: "
                                                   + element.getClass().getCanonicalName());
            }
        }

        // Checked after the loop, so a tagged duration replaces an untagged sequence wherever
        // either appears in the list.
        if (elements.containsKey(1))
        {
            if (maxValidity != null)
                logger.warning("Overwriting validity duration");
            this.maxValidity = parseDuration(
                    elements.get(1));
        }
        if (elements.containsKey(2))
            this.minAge = Asn1Decoder.decodeInt(
                    elements.get(2));
        if (elements.containsKey(3))
            this.maxAge = Asn1Decoder.decodeInt(
                    elements.get(3));
    }

    /**
     * Both bounds are inclusive and a negative bound means no limit. Example: minAge 18 and maxAge
     * -1 give false for 17 and true for 18 and 90.
     */
    public boolean isAgeInRange(int age)
    {
        if (this.minAge >= 0 && age < this.minAge)
            return false;
        if (this.maxAge >= 0 && age > this.maxAge)
            return false;

        return true;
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

        ValidityRange other = (ValidityRange) obj;
        if (this.maxAge != other.maxAge)
            return false;
        if (this.minAge != other.minAge)
            return false;
        if (this.maxValidity == null)
        {
            if (other.maxValidity != null)
                return false;
        }
        else if (!this.maxValidity.equals(other.maxValidity))
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        int result = 1;
        result = 31 * result + this.maxAge;
        result = 31 * result + this.minAge;
        result = 31 * result + ((this.maxValidity == null) ? 0 : this.maxValidity.hashCode());
        return result;
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("ValidityRange [");
        builder.append("maxValidity: ").append(this.maxValidity);
        builder.append(", ");
        builder.append("minAge: ").append(this.minAge);
        builder.append(", ");
        builder.append("maxAge: ").append(this.maxAge);
        builder.append("]");
        return builder.toString();
    }

    /**
     * Throws ClassCastException if the element is not an ASN1Object, and ValidityDuration then
     * requires a SEQUENCE.
     */
    private static ValidityDuration parseDuration(ASN1Encodable dtvalidityDurationObj)
    {
        return new ValidityDuration((ASN1Object) dtvalidityDurationObj);
    }

    /**
     * Null when the range holds no duration.
     */
    public ValidityDuration getMaxValidity()
    {
        return maxValidity;
    }
}
