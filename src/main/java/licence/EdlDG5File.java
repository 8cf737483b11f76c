package licence;

import java.io.IOException;
import java.io.InputStream;

/** Driving licence DG5: the signature image (5F43) with its image type (89: 03 JPEG, 04 JPEG 2000). */
public class EdlDG5File extends EdlFile {

    public EdlDG5File(InputStream inputStream) throws IOException {
        super(inputStream);
    }

    public byte[] getImageData() {
        return value(0x5F43);
    }

    public String getMimeType() {
        byte[] type = value(0x89);
        return type != null && type.length > 0 && type[0] == 4 ? "image/jp2" : "image/jpeg";
    }
}
