/*
 * Gives static logging methods at several severity levels, each taking a tag and a message.
 */
package passport;

/**
 * Logging entry points; all of them are no-ops.
 */
public class AppLogger {

    public static void logVerbose(String tag, String message) {
    }

    public static void logDebug(String tag, String message) {
    }

    public static void logInfo(String tag, String message) {
    }

    public static void logNotice(String tag, String message) {
    }

    /**
     * Warning, error and fatal levels also take a Throwable to go with the message.
     */
    public static void logWarning(String tag, String message, Throwable thrown) {
    }

    public static void logError(String tag, String message, Throwable thrown) {
    }

    public static void logFatal(String tag, String message, Throwable thrown) {
    }

}
