/*
 * Callback that receives a throwable together with its log level.
 */
package app.passport;

import java.util.logging.Level;

public interface ExceptionLogger {

    void log(Level l, Throwable t);
}
