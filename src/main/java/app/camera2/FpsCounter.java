/*
 * Estimates a frame rate from the time between calls to tick, leaving out time spent between start
 * and stop. start records when a pause begins, and stop turns its length into pausedNanos. The
 * next tick subtracts that length from its interval, feeds the result in seconds to the moving
 * average and clears it. tick does nothing while paused, and getFps inverts the averaged interval.
 */
package app.camera2;

import stats.MovingAverage;

public class FpsCounter {
    private final MovingAverage intervalAverager = new MovingAverage(10);
    private long lastTickNanos = -1;
    // Time at which the current pause began, -1 when not paused
    private volatile long startNanos = -1;
    private long pausedNanos = 0;

    public synchronized void start() {
        if (!isRunning()) {
            startNanos = System.nanoTime();
        }
    }

    public synchronized void stop() {
        if (isRunning()) {
            pausedNanos = System.nanoTime() - startNanos;
            startNanos = -1;
        }
    }

    public float getFps() {
        return 1.0f / intervalAverager.getAverage();
    }

    public boolean isRunning() {
        return startNanos != -1;
    }

    public synchronized void tick() {
        if (!isRunning()) {
            long nanoTime = System.nanoTime();
            // The first tick only sets the reference time and adds no sample.
            if (lastTickNanos != -1) {
                // Example: ticks 50 ms apart with a 10 ms pause between them give (50e6 - 10e6) /
                // 1e9 = 0.04 s.
                double m = ((double) ((nanoTime - lastTickNanos) - pausedNanos)) / 1.0E9d;
                intervalAverager.addSample(m);
            }
            lastTickNanos = nanoTime;
            pausedNanos = 0;
        }
    }
}
