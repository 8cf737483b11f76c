/*
 * Parses an embedded HTTP/1.1 response: first the status line, then its headers, then, when
 * Content-Length is positive, the body, which is handed to MimePart's factory as a nested part
 * capped at that length. The steps must run in this order because each one reads on from where the
 * previous one stopped in the same stream.
 */
package net.syvevex;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import app.io.LimitedInputStream;
import app.io.StreamExtensionsKt;
import kotlin.text.StringsKt;

public final class HttpPart extends MimePart {

    private MimePart embedded;

    private String reason;

    private final int statusCode;

    public HttpPart(Map<String, ? extends List<String>> map, InputStream inputStream) {
        super(map);
        try {
            this.statusCode = parseStatusLine(inputStream);
            Map<String, List<String>> parseHeaders = MimePart.parseHeaders(inputStream);
            long contentLengthOf = MimePart.contentLengthOf(parseHeaders);
            // A missing Content-Length reads as -1, and zero means no body; both leave embedded
            // null.
            if (contentLengthOf > 0) {
                this.embedded = MimePart.COMPANION.createPart(parseHeaders, new LimitedInputStream(inputStream, contentLengthOf));
            }
        } catch (Throwable thrown) {
            // checked exceptions pass on without being declared
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Joins the words after the status code back together with single spaces:
     * ["HTTP/1.1","404","Not","Found"] gives "Not Found", and fewer than three words gives null.
     */
    private final String joinReason(List<String> list) {
        if (list.size() < 3) {
            return null;
        }
        if (list.size() == 3) {
            return list.get(2);
        }
        StringBuilder sb = new StringBuilder();
        int size = list.size() - 1;
        for (int i = 2; i < size; i++) {
            sb.append(list.get(i));
            sb.append(" ");
        }
        sb.append(list.get(list.size() - 1));
        return sb.toString();
    }

    private final int parseStatusLine(InputStream inputStream) throws IOException {
        String readLine = StreamExtensionsKt.lineReader(inputStream).readLine();
        boolean valid = false;
        if (readLine != null) {
            if (StringsKt.startsWith(readLine, "HTTP/1.1", false)) {
                valid = true;
            }
        }
        if (!valid) {
            throw new IllegalArgumentException("Embedded HTTP response invalid".toString());
        }
        // Splits on single spaces, so "HTTP/1.1 200 OK" becomes three words and the second one is
        // the code.
        List<String> parts = StringsKt.split(readLine, new String[]{" "}, false, 0);
        valid = parts.size() >= 2;
        if (!valid) {
            throw new IllegalArgumentException("Embedded HTTP response invalid".toString());
        }
        String str = parts.get(1);
        this.reason = joinReason(parts);
        // A non-numeric code throws NumberFormatException, which the constructor passes on.
        return Integer.parseInt(str);
    }

    public final MimePart getEmbedded() {
        return this.embedded;
    }

    public final String getReason() {
        return this.reason;
    }

    public final int getStatusCode() {
        return this.statusCode;
    }

    /**
     * Rethrows any throwable unchanged, checked or not; the RuntimeException return type only lets
     * callers write throw in front of the call.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
