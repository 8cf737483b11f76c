package net.syvevex;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.io.BoundaryInputStream;
import app.io.LineReader;
import app.io.StreamExtensionsKt;

/**
 * A multipart/mixed response, such as the answer to an OData $batch: each part between the
 * boundary lines is parsed by MimePart.createPart from its own headers. The stream must support
 * mark/reset (BoundaryInputStream needs it).
 */
public final class MultipartPart extends MimePart {
    private final List<MimePart> parts = new ArrayList<>();

    public MultipartPart(Map<String, ? extends List<String>> map, InputStream inputStream) throws IOException {
        super(map);
        String boundary = boundaryOf(contentTypeOf(map, true));
        if (boundary == null) {
            throw new IllegalArgumentException("multipart/mixed without boundary");
        }
        LineReader reader = StreamExtensionsKt.lineReader(inputStream);
        // Skips the preamble up to the first delimiter line.
        String line;
        do {
            line = reader.readLine();
            if (line == null) {
                return;
            }
        } while (!line.equals("--" + boundary));
        while (true) {
            Map<String, List<String>> headers = parseHeaders(inputStream);
            InputStream body = new BoundaryInputStream(inputStream, boundary);
            parts.add(COMPANION.createPart(headers, body));
            // Whatever the part did not read belongs to it, up to the delimiter.
            while (body.read() != -1) {
                // drain
            }
            reader.readLine(); // the CRLF in front of the delimiter
            line = reader.readLine();
            if (line == null || line.equals("--" + boundary + "--")) {
                return;
            }
        }
    }

    /** "multipart/mixed; boundary=abc" gives "abc"; quotes around the value are removed. */
    private static String boundaryOf(String contentType) {
        if (contentType == null) {
            return null;
        }
        for (String parameter : contentType.split(";")) {
            String p = parameter.trim();
            if (p.startsWith("boundary=")) {
                String value = p.substring("boundary=".length());
                if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                return value;
            }
        }
        return null;
    }

    public final List<MimePart> getParts() {
        return Collections.unmodifiableList(parts);
    }
}
