/*
 * Reads text lines from a byte stream one byte at a time, and read(char[]) always throws. Each
 * byte becomes one char with the same value from 0 to 255, so multi-byte encodings are not
 * decoded. Closing the reader closes the wrapped stream.
 */
package app.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import kotlin.jvm.internal.Intrinsics;

public final class LineReader extends Reader {
    private final InputStream source;

    public LineReader(InputStream wrapped) {
        Intrinsics.checkNotNullParameter(wrapped, "wrapped");
        this.source = wrapped;
    }

    @Override // java.io.Reader, java.io.Closeable, java.lang.AutoCloseable
    public void close() throws IOException {
        this.source.close();
    }

    @Override // java.io.Reader
    public int read(char[] buffer, int i, int i2) {
        Intrinsics.checkNotNullParameter(buffer, "buffer");
        throw new UnsupportedOperationException("Not implemented, use readLine");
    }

    /**
     * Lines end at \n, and \r is dropped wherever it appears, so the bytes a, \r, \n give "a".
     * Null comes back only at end of stream with nothing collected, and a last line without \n is
     * returned as it is.
     */
    public final String readLine() throws IOException {
        StringBuilder sb = new StringBuilder();
        while (true) {
            int read = this.source.read();
            boolean z = false;
            if (read == -1) {
                if (sb.length() == 0) {
                    z = true;
                }
                if (z) {
                    return null;
                }
                return sb.toString();
            }
            char c = Character.toChars(read)[0];
            if (c == '\n') {
                return sb.toString();
            }
            if (c != '\r') {
                sb.append(c);
            }
        }
    }
}
