package licence;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Driving licence DG1: demographic data and vehicle categories. */
public class EdlDG1File extends EdlFile {

    public EdlDG1File(InputStream inputStream) throws IOException {
        super(inputStream);
    }

    public MrzData getMrzData() {
        return new MrzData(this);
    }

    public List<CategoryEntry> getCategories() {
        List<CategoryEntry> categories = new ArrayList<>();
        for (Element element : elements) {
            if (element.tag != 0x87) {
                continue;
            }
            List<byte[]> fields = split(element.value);
            categories.add(new CategoryEntry(new String(fields.get(0)).trim(),
                    fields.size() > 1 ? bcdDate(fields.get(1)) : null,
                    fields.size() > 2 ? bcdDate(fields.get(2)) : null));
        }
        return categories;
    }

    private static List<byte[]> split(byte[] value) {
        List<byte[]> fields = new ArrayList<>();
        int start = 0;
        for (int i = 0; i <= value.length; i++) {
            if (i == value.length || value[i] == ';') {
                fields.add(Arrays.copyOfRange(value, start, i));
                start = i + 1;
            }
        }
        return fields;
    }
}
