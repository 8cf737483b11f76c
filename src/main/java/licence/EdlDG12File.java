package licence;

import java.io.IOException;
import java.io.InputStream;

/** Driving licence DG12: the scanning area identifier, its type (80) and its value (81). */
public class EdlDG12File extends EdlFile {

    public EdlDG12File(InputStream inputStream) throws IOException {
        super(inputStream);
    }

    public String getSaiType() {
        return text(0x80);
    }

    public String getSaiString() {
        return text(0x81);
    }
}
