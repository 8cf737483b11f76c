/*
 * Wraps the given InputStream in a new LineReader, which reads from it and closes it on close.
 */
package app.io;

import java.io.InputStream;

import kotlin.jvm.internal.Intrinsics;

public final class StreamExtensionsKt {
    public static final LineReader lineReader(InputStream inputStream) {
        Intrinsics.checkNotNullParameter(inputStream, "<this>");
        return new LineReader(inputStream);
    }
}
