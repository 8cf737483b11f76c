/*
 * Keeps the body as raw bytes, reading everything left in the stream into one array in the
 * constructor; an already exhausted stream yields an empty array.
 */
package net.syvevex;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import kotlin.io.ByteStreamsKt;

public final class RawPart extends MimePart {
    private final byte[] content;

    public RawPart(Map<String, ? extends List<String>> map, InputStream inputStream) throws IOException {
        super(map);
        this.content = ByteStreamsKt.readBytes(inputStream);
    }

    public final byte[] getContent() {
        return this.content;
    }
}
