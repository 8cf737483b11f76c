/*
 * Exposes at most a fixed number of bytes from a wrapped stream, and reports end of stream once
 * that count is used up even if the source has more. remaining starts at the limit given to the
 * constructor and drops by every byte read or skipped, and each read caps its request at
 * remaining. close does nothing, so the wrapped stream stays open, and mark and reset throw.
 */
package app.io;

import java.io.IOException;
import java.io.InputStream;

import kotlin.jvm.internal.Intrinsics;

public final class LimitedInputStream extends InputStream {
    /**
     * Holds the number of bytes still allowed. It only ever goes down.
     */
    private long remaining;
    private final InputStream source;

    public LimitedInputStream(InputStream wrapped, long j) {
        Intrinsics.checkNotNullParameter(wrapped, "wrapped");
        this.source = wrapped;
        this.remaining = j;
    }

    @Override // java.io.InputStream
    public int available() throws IOException {
        int available = this.source.available();
        long j = this.remaining;
        // The int cast is safe because this branch runs only when remaining is below an int value.
        return j < ((long) available) ? (int) j : available;
    }

    @Override // java.io.InputStream, java.io.Closeable, java.lang.AutoCloseable
    public void close() throws IOException {
    }

    @Override // java.io.InputStream
    public void mark(int i) {
        throw new UnsupportedOperationException("Mark not supported");
    }

    @Override // java.io.InputStream
    public boolean markSupported() {
        return false;
    }

    @Override // java.io.InputStream
    public int read() throws IOException {
        if (this.remaining == 0) {
            return -1;
        }
        int read = this.source.read();
        if (read >= 0) {
            this.remaining--;
        }
        return read;
    }

    @Override // java.io.InputStream
    public int read(byte[] buffer) throws IOException {
        Intrinsics.checkNotNullParameter(buffer, "buffer");
        if (this.remaining == 0) {
            return -1;
        }
        // The min with buffer.length keeps the cast within int range. Example: remaining 10 and a
        // 64-byte buffer request at most 10 bytes.
        int read = this.source.read(buffer, 0, (int) Math.min(this.remaining, buffer.length));
        if (read > 0) {
            this.remaining -= read;
        }
        return read;
    }

    @Override // java.io.InputStream
    public synchronized void reset() throws IOException {
        throw new UnsupportedOperationException("Mark not supported");
    }

    @Override // java.io.InputStream
    public long skip(long j) throws IOException {
        // Caps the skip at remaining and subtracts what the source actually skipped, which may be
        // fewer bytes.
        long min = Math.min(this.remaining, j);
        long skip = this.source.skip(min);
        this.remaining -= skip;
        return skip;
    }

    @Override // java.io.InputStream
    public int read(byte[] buffer, int i, int i2) throws IOException {
        Intrinsics.checkNotNullParameter(buffer, "buffer");
        if (this.remaining == 0) {
            return -1;
        }
        int read = this.source.read(buffer, i, (int) Math.min(this.remaining, i2));
        if (read > 0) {
            this.remaining -= read;
        }
        return read;
    }
}
