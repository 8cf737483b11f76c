package app.session;

import nl.galtatia.logging.data.LogMessage;

/**
 * A session that receives the log messages of its flow, for example to forward them as analytics.
 */
public interface ClientSession {
    void log(LogMessage logMessage);
}
