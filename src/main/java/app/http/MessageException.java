/*
 * A checked exception whose message is checked to be non-null.
 */
package app.http;

import kotlin.jvm.internal.Intrinsics;

public final class MessageException extends Exception {
    public MessageException(final String msg) {
        super(msg);
        Intrinsics.checkNotNullParameter(msg, "msg");
    }
}
