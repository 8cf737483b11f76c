package app.io;

import java.io.InputStream;

import collection.support.l_2;

public final class StreamExtensionsKt {
    /**
     * Wraps without buffering; closing the reader closes the stream.
     */
    public static final LineReader lineReader(InputStream inputStream) {
        l_2.f(inputStream, "<this>");
        return new LineReader(inputStream);
    }
}
