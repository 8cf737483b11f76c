package app.nfc;

import android.os.SystemClock;

public final class SystemTimer {
    public static final SystemTimer instance = new SystemTimer();

    private SystemTimer() {
    }

    /**
     * A point in time on the uptime clock, which is not affected by changes to the wall clock.
     */
    public static final Timestamp now() {
        return new Timestamp(SystemClock.uptimeMillis());
    }

    public static final class Timestamp {
        private final long millis;

        public Timestamp(long millis) {
            this.millis = millis;
        }

        /**
         * Milliseconds between two uptime readings, e.g. 5000 - 3200 = 1800. The result is
         * negative if earlierTime is actually later.
         */
        public final long elapsedSince(Timestamp earlierTime) {
            return this.millis - earlierTime.millis;
        }
    }
}
