package app.docmetadata;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERUTF8String;

/**
 * Translate ASN.1 data structures to Java native values
 */
class Asn1Decoder
{
    /**
     * If the ASN1Object is a list type (SET or SEQUENCE), return a list
     * of its elements, else, return list with single element.
     * 
     * @param listObj ASN1Object containing a list.
     * @return List of ASN.1 objects
     */
    public static List<ASN1Encodable> toList(ASN1Object listObj)
    {
        // A null input gives null, not an empty list.
        if (listObj == null)
            return null;
        else if (listObj instanceof ASN1Sequence)
        {
            ASN1Sequence seq = (ASN1Sequence) listObj;
            List<ASN1Encodable> list = new ArrayList<ASN1Encodable>(seq.size());
            for (ASN1Encodable object : seq)
                list.add(object);
            return list;
        }
        else if (listObj instanceof ASN1Set)
        {
            ASN1Set set = (ASN1Set) listObj;
            List<ASN1Encodable> list = new ArrayList<ASN1Encodable>(set.size());
            for (ASN1Encodable object : set)
                list.add(object);
            return list;
        }
        else
        {
            // Any other object, including a tagged one, becomes a one-element list so callers can
            // iterate uniformly.
            List<ASN1Encodable> list = new ArrayList<ASN1Encodable>(1);
            list.add(listObj);
            return list;
        }
    }

    /**
     * Decode boolean object.
     *
     * @param object ASN1 object containing a boolean or its byte equivalent
     */
    public static boolean decodeBoolean(ASN1Encodable object)
    {
        // For an octet string only the first byte is read, and any nonzero value means true. An
        // empty octet string throws ArrayIndexOutOfBoundsException.
        if (object instanceof ASN1Boolean)
            return ((ASN1Boolean) object).isTrue();
        else if (object instanceof ASN1OctetString)
            return ((((ASN1OctetString) object).getOctets()[0] & 0xFF) != 0);
        else
            throw new IllegalArgumentException("Could not decode boolean from " + object);
    }

    /**
     * Decode UTF8 string from octet array
     *
     * @param object ASN1Object containing an octet array
     * @return Java string
     */
    public static String decodeUtf8(ASN1Encodable object)
    {
        if (!(object instanceof ASN1OctetString))
            throw new IllegalArgumentException("Cannot decode date from " + object);

        // new String replaces malformed UTF-8 sequences instead of rejecting them.
        byte[] dateBytes = ((ASN1OctetString) object).getOctets();
        return new String(dateBytes, StandardCharsets.UTF_8);
    }

    /**
     * Decode integer object.
     *
     * @param object ASN1 object containing an integer or its byte equivalent
     */
    public static int decodeInt(ASN1Encodable object)
    {
        // intValue keeps only the low 32 bits, so larger values wrap without an error.
        if (object instanceof ASN1Integer)
            return ((ASN1Integer) object).getValue().intValue();
        if (object instanceof ASN1OctetString)
        {
            // Octets are read as a big-endian two's-complement number, so bytes 01 00 give 256 and
            // a first byte of 0x80 or above gives a negative value. An empty array makes
            // BigInteger throw NumberFormatException.
            byte[] valueBytes = ((ASN1OctetString) object).getOctets();
            ASN1Integer integer = new ASN1Integer(new BigInteger(valueBytes));
            return integer.getValue().intValue();
        }
        else
            throw new IllegalArgumentException("Cannot decode integer from " + object);
    }

    /**
     * Decode long object.
     *
     * @param object ASN1Object containing a long or its byte equivalent.
     * @return Value of the long object as a long primitive.
     */
    public static long decodeLong(ASN1Encodable object)
    {
        // longValue keeps only the low 64 bits.
        if (object instanceof ASN1Integer)
            return ((ASN1Integer) object).getValue().longValue();
        else if (object instanceof ASN1OctetString)
        {
            byte[] longBytes = ((ASN1OctetString) object).getOctets();
            ASN1Integer longAsni = new ASN1Integer(new BigInteger(longBytes));
            return longAsni.getValue().longValue();
        }
        else
            throw new IllegalArgumentException("Cannot decode long from " + object);
    }

    /**
     * Decode timestamp object as Unix timestamp.
     *
     * @param object ASN1 object containing an Unix timestamp (milliseconds since Unix epoch),
     *               its byte equivalent or a UTF8 date string.
     * @return Unix timestamp in milliseconds since Unix epoch
     */
    public static long decodeTimestamp(ASN1Encodable object)
    {
        // A UTF8String must match the pattern below and is read in UTC. Integers and octet strings
        // are taken as milliseconds since the epoch.
        if (object instanceof DERUTF8String)
        {
            try
            {
                // A new format is built on every call because SimpleDateFormat is not thread-safe.
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date = dateFormat.parse(((DERUTF8String) object).getString());
                return date.getTime();
            }
            catch (ParseException pe)
            {
                throw new IllegalArgumentException("Cannot decode timestamp from " + object, pe);
            }
        }
        else if (object instanceof ASN1Integer || object instanceof ASN1OctetString)
            return decodeLong(object);
        else
            throw new IllegalArgumentException("Cannot decode timestamp from " + object);
    }
}
