package licence;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.sf.scuba.tlv.TLVInputStream;

/**
 * A data group of an ISO/IEC 18013-2 driving licence chip: one BER-TLV template whose data
 * objects are read into a flat list, nested templates included.
 */
abstract class EdlFile {

    /** One primitive data object: its tag and value. */
    static final class Element {
        final int tag;
        final byte[] value;

        Element(int tag, byte[] value) {
            this.tag = tag;
            this.value = value;
        }
    }

    protected final List<Element> elements = new ArrayList<>();

    protected EdlFile(InputStream inputStream) throws IOException {
        TLVInputStream tlv = new TLVInputStream(inputStream);
        tlv.readTag();
        tlv.readLength();
        parse(tlv.readValue());
    }

    private void parse(byte[] template) throws IOException {
        TLVInputStream tlv = new TLVInputStream(new ByteArrayInputStream(template));
        while (tlv.available() > 0) {
            int tag = tlv.readTag();
            tlv.readLength();
            byte[] value = tlv.readValue();
            if (isConstructed(tag)) {
                parse(value);
            } else {
                elements.add(new Element(tag, value));
            }
        }
    }

    private static boolean isConstructed(int tag) {
        int first = tag;
        while (first > 0xFF) {
            first >>>= 8;
        }
        return (first & 0x20) != 0;
    }

    protected byte[] value(int tag) {
        for (Element element : elements) {
            if (element.tag == tag) {
                return element.value;
            }
        }
        return null;
    }

    protected String text(int tag) {
        byte[] value = value(tag);
        return value == null ? null : new String(value, java.nio.charset.StandardCharsets.UTF_8).trim();
    }

    /** A date held as 4 BCD bytes ddmmyyyy, as the string "ddMMyyyy". */
    protected static String bcdDate(byte[] value) {
        if (value == null) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        for (byte b : value) {
            out.append(String.format("%02x", b & 0xFF));
        }
        return out.toString();
    }
}
