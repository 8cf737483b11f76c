package nl.galtatia.logging.android;

import android.util.Log;

import androidx.annotation.Keep;

import java.net.MalformedURLException;
import java.net.URL;

import kotlin.jvm.internal.Intrinsics;

@Keep
public final class LoggerConfiguration {

    /**
     * Whether to send results to the logging acceptor. Defaults to false.
     */
    private static boolean isEnabled;

    /**
     * The URL of the logging acceptor.
     * Also see {@link #setUrl(String)}
     */
    private static URL url;

    private LoggerConfiguration() {
        // no implementation
    }

    /**
     * Null until a URL has been accepted by setUrl.
     */
    public final URL getUrl() {
        return url;
    }

    /**
     * Use this function to change the url of the logging acceptor. Only https urls are accepted.
     *
     * @param url An https URL
     * @throws MalformedURLException Thrown in case the url is null, empty, malformed or not https
     */
    @SuppressWarnings("squid:S1444")
    public final void setUrl(String url) throws MalformedURLException {
        if (url == null || url.length() == 0) {
            throw new MalformedURLException("url is null or empty");
        }

        // The URL constructor itself throws MalformedURLException for malformed input or an
        // unknown protocol.
        final URL u = new URL(url);

        if (!Intrinsics.areEqual(u.getProtocol(), "https")) {
            throw new MalformedURLException("Unsupported protocol: " + u.getProtocol());
        }

        // The field is assigned only after every check passes, so a rejected URL leaves the
        // previous value in place.
        LoggerConfiguration.url = u;
    }

    public static final LoggerConfiguration INSTANCE = new LoggerConfiguration();

    public final boolean isEnabled() {
        return isEnabled;
    }

    /**
     * Applies process-wide, because the flag is static.
     */
    public final void setEnabled(boolean value) {
        isEnabled = value;
    }

    static {
        // INSTANCE is declared above this block, and static initialisers run in textual order, so
        // it is non-null here. If this call fails, only a warning is logged and the URL stays
        // null.
        try {
            INSTANCE.setUrl("https://loggingacceptor1.example");
        } catch (MalformedURLException e) {
            Log.w("LoggerConfiguration", "LoggerConfiguration: " + e.getMessage());
        }
    }
}
