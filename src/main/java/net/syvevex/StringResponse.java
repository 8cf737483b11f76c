package net.syvevex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import kotlin.io.ByteStreamsKt;

/**
 * A text/plain part, read whole as UTF-8.
 */
public final class StringResponse extends MimePart {
    private final String text;

    public StringResponse(Map<String, ? extends List<String>> map, InputStream inputStream) throws IOException {
        super(map);
        this.text = new String(ByteStreamsKt.readBytes(inputStream), StandardCharsets.UTF_8);
    }

    public final String getText() {
        return this.text;
    }
}
