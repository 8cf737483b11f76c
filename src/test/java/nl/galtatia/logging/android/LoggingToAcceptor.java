package nl.galtatia.logging.android;

import javax.net.ssl.HttpsURLConnection;

import standin.logacceptor.LogAcceptor;

/** Test-side: points the app's remote logging at a started log acceptor, and switches it off again. */
public final class LoggingToAcceptor {
    private LoggingToAcceptor() {
    }

    /** Starts the acceptor and sets it as the logging URL, trusted; logging stays as it was (off unless a run switches it on). */
    public static LogAcceptor start() throws Exception {
        LogAcceptor acceptor = LogAcceptor.start();
        HttpsURLConnection.setDefaultSSLSocketFactory(acceptor.clientSocketFactory());
        LoggerConfiguration.INSTANCE.setUrl(acceptor.url());
        return acceptor;
    }

    public static void stop(LogAcceptor acceptor) {
        LoggerConfiguration.INSTANCE.setEnabled(false);
        if (acceptor != null) {
            acceptor.stop();
        }
    }
}
