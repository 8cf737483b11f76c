package licence;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** EF.COM of a driving licence chip: the LDS version (5F01) and the data group tag list (5C). */
public class EdlComFile extends EdlFile {

    /** Data group tags of ISO/IEC 18013-2, DG1 to DG14 (DG10 is reserved). */
    private static final int[] TAGS = {0x61, 0x6B, 0x6C, 0x65, 0x67, 0x75, 0x63, 0x76, 0x70, -1, 0x6D, 0x71, 0x6F, 0x6E};

    public EdlComFile(InputStream inputStream) throws IOException {
        super(inputStream);
    }

    public String getLdsVersion() {
        return text(0x5F01);
    }

    public List<Integer> getDataGroupNumbers() {
        List<Integer> numbers = new ArrayList<>();
        byte[] tags = value(0x5C);
        if (tags != null) {
            for (byte tag : tags) {
                for (int i = 0; i < TAGS.length; i++) {
                    if (TAGS[i] == (tag & 0xFF)) {
                        numbers.add(i + 1);
                    }
                }
            }
        }
        return numbers;
    }
}
