package licence;

import java.io.IOException;
import java.io.InputStream;

/** Driving licence DG11: optional personal data, one field per tag. */
public class EdlDG11File extends EdlFile {

    public EdlDG11File(InputStream inputStream) throws IOException {
        super(inputStream);
    }

    public String getField(int tag) {
        return text(tag);
    }
}
