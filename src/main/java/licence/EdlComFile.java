package licence;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** EF.COM of a driving licence chip: the LDS version (5F01) and the data group tag list (5C). */
public class EdlComFile extends EdlFile {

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
                numbers.add((tag & 0xFF) - 0x60);
            }
        }
        return numbers;
    }
}
