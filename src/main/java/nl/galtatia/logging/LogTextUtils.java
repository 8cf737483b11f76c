package nl.galtatia.logging;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Text helpers for log items: control characters out of free text, stack traces as capped text.
 */
public final class LogTextUtils {

    private static final LogTextUtils INSTANCE = new LogTextUtils();

    private LogTextUtils() {
    }

    public static LogTextUtils getInstance() {
        return INSTANCE;
    }

    /**
     * The text with every control character (line breaks, tabs, ...) replaced by a space; null
     * stays null.
     */
    public String sanitize(String text) {
        if (text == null) {
            return null;
        }
        return text.replaceAll("\\p{Cntrl}", " ");
    }

    /**
     * The throwable's printed stack trace, cut to at most max characters.
     */
    public String stackTraceOf(Throwable thrown, int max) {
        final StringWriter writer = new StringWriter();
        thrown.printStackTrace(new PrintWriter(writer));
        return truncate(writer.toString(), max);
    }

    /**
     * The text cut to at most max characters; null stays null.
     */
    public String truncate(String text, int max) {
        if (text == null || text.length() <= max) {
            return text;
        }
        return text.substring(0, max);
    }
}
