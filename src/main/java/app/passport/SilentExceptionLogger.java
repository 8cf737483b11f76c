/*
 * Discards every exception it receives, whatever its level.
 */
package app.passport;

import java.util.logging.Level;

public class SilentExceptionLogger implements ExceptionLogger {

    @Override
    public void log(Level l, Throwable t) {
    }
}
