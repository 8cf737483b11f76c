package app.mrz;

import android.os.SystemClock;

import kotlin.jvm.internal.Intrinsics;

/**
 * Single shared source of TimeMarks based on SystemClock.uptimeMillis. That clock counts from boot
 * and pauses in deep sleep, so elapsed times exclude sleep.
 */
public final class UptimeClock {
    public static final UptimeClock instance = new UptimeClock();

    private UptimeClock() {
    }

    public final TimeMark now() {
        return new TimeMark(SystemClock.uptimeMillis());
    }

    public static final class TimeMark {

        private final long millis;

        public TimeMark(long milliseconds) {
            millis = milliseconds;
        }

        /**
         * Get the time between the earlier mark and this mark in milliseconds. Assumes that the earlierTime has
         * been created before, given that we are using the uptimeMillis.
         *
         * @param earlierTime The earlier time to compare our millis with.
         * @return time elapsed from the earlier time to this time in milliseconds.
         */
        public long elapsedSince(TimeMark earlierTime) {
            Intrinsics.checkNotNullParameter(earlierTime, "earlierTime");

            // The result is negative if earlierTime is actually later; it is not clamped.
            return millis - earlierTime.millis;
        }
    }
}
