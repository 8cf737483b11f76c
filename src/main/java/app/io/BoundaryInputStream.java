/*
 * Reads a wrapped stream up to, but not including, the next delimiter made of CR LF, two dashes
 * and the boundary, as in a multipart body, and reports end of stream there. Each read marks the
 * source, peeks ahead far enough to see a delimiter that starts inside the requested range,
 * resets, and then skips only the bytes it returns. The delimiter therefore stays unread in the
 * source, which is why the source must support mark and reset. close, mark and reset do nothing,
 * so the caller keeps control of the wrapped stream.
 */
package app.io;

import java.io.IOException;
import java.io.InputStream;

import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.ArraysKt;

public final class BoundaryInputStream extends InputStream {
    private final byte[] delimiter;
    private final InputStream source;

    public BoundaryInputStream(InputStream wrapped, String boundary) {
        Intrinsics.checkNotNullParameter(wrapped, "wrapped");
        Intrinsics.checkNotNullParameter(boundary, "boundary");
        this.source = wrapped;
        byte[] bytes = ("\r\n--" + boundary).getBytes(kotlin.text.Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
        this.delimiter = bytes;
        if (!wrapped.markSupported()) {
            throw new IllegalArgumentException("Supplied inputstream must support mark/reset".toString());
        }
    }

    /**
     * Returns the first offset i below min(length, buffer.length) at which every delimiter byte
     * matches buffer from i onward, or -1. A delimiter cut short by the end of buffer does not
     * match.
     */
    private final int indexOfBoundary(byte[] delimiter, byte[] buffer, int length) {
        int min = Math.min(length, buffer.length);
        for (int i = 0; i < min; i++) {
            int length2 = delimiter.length;
            for (int i2 = 0; i2 < length2; i2++) {
                int i3 = i + i2;
                if (i3 >= buffer.length || buffer[i3] != delimiter[i2]) {
                    break;
                } else if (i2 == delimiter.length - 1) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override // java.io.InputStream
    public int available() throws IOException {
        return 0;
    }

    @Override // java.io.InputStream, java.io.Closeable, java.lang.AutoCloseable
    public void close() throws IOException {
    }

    @Override // java.io.InputStream
    public void mark(int i) {
    }

    @Override // java.io.InputStream
    public boolean markSupported() {
        return false;
    }

    /**
     * Reads from the wrapped stream until bArr is full or the stream ends, since one read may
     * return fewer bytes. Gives the count read, or -1 when the stream had already ended.
     */
    private int readFully(byte[] bArr) throws IOException {
        int read = this.source.read(bArr);
        while (read != -1 && read < bArr.length) {
            int more = this.source.read(bArr, read, bArr.length - read);
            if (more == -1) {
                break;
            }
            read += more;
        }
        return read;
    }

    @Override // java.io.InputStream
    public int read(byte[] buffer, int i, int i2) throws IOException {
        Intrinsics.checkNotNullParameter(buffer, "buffer");
        if (i2 == 0) {
            return 0;
        }
        // The peek is delimiter.length + i2 - 1 bytes, so any delimiter that starts at offsets 0
        // to i2 - 1 fits whole. Example: a 6-byte delimiter and i2 4 give a 9-byte peek, and a
        // delimiter at offset 3 fills bytes 3 to 8.
        int length = this.delimiter.length + i2;
        // The read limit covers the whole peek, so the reset below returns to this point.
        this.source.mark(length - 1);
        byte[] bArr = new byte[length - 1];
        int read = readFully(bArr);
        this.source.reset();
        if (read == -1) {
            return -1;
        }
        int indexOfBoundary = indexOfBoundary(this.delimiter, bArr, read);
        boolean z = false;
        // A delimiter at offset 1 or later means the payload ends there. Only the bytes before the
        // delimiter are returned and skipped.
        if (1 <= indexOfBoundary && indexOfBoundary <= i2) {
            z = true;
        }
        if (z) {
            this.source.skip(indexOfBoundary);
            ArraysKt.copyInto(bArr, buffer, i, 0, indexOfBoundary);
            return indexOfBoundary;
        } else if (indexOfBoundary == 0) {
            return -1;
        } else {
            // With no delimiter in range, up to i2 bytes are data. Example: a 9-byte peek with i2
            // 4 returns and skips 4 bytes.
            int min = Math.min(read, i2);
            this.source.skip(min);
            ArraysKt.copyInto(bArr, buffer, i, 0, min);
            return min;
        }
    }

    @Override // java.io.InputStream
    public int read() throws IOException {
        // Peeks one delimiter length ahead. A short peek, where the stream ends before a whole
        // delimiter could fit, means the next byte is data. A full peek that starts with the
        // delimiter returns -1 without consuming anything.
        this.source.mark(this.delimiter.length);
        byte[] bArr = new byte[this.delimiter.length];
        int read = readFully(bArr);
        this.source.reset();
        if (read <= 0 || read == this.delimiter.length) {
            byte b = -1;
            if (read == -1) {
                return -1;
            }
            int indexOfBoundary = indexOfBoundary(this.delimiter, bArr, read);
            if (indexOfBoundary != -1) {
                if (indexOfBoundary == 0) {
                    return b;
                }
            }
        }
        this.source.skip(1L);
        // Masking gives 0 to 255, so a data byte of 0xFF is not mistaken for the -1 that marks the
        // end.
        return bArr[0] & 0xFF;
    }

    @Override // java.io.InputStream
    public int read(byte[] buffer) throws IOException {
        Intrinsics.checkNotNullParameter(buffer, "buffer");
        return read(buffer, 0, buffer.length);
    }

    @Override // java.io.InputStream
    public synchronized void reset() throws IOException {
    }

    @Override // java.io.InputStream
    public long skip(long j) throws IOException {
        // The InputStream default skips by calling read(byte[], int, int), so skipping also stops
        // at the delimiter.
        return super.skip(j);
    }
}
