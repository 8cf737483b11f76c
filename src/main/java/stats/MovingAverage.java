package stats;

import java.util.ArrayDeque;

/** Moving average over the last samples, as many as the window given. */
public class MovingAverage {
    private final int window;
    private final ArrayDeque<Double> samples = new ArrayDeque<>();
    private double sum;

    public MovingAverage(int window) {
        this.window = window;
    }

    public synchronized void addSample(double sample) {
        samples.addLast(sample);
        sum += sample;
        if (samples.size() > window) {
            sum -= samples.removeFirst();
        }
    }

    public synchronized float getAverage() {
        return samples.isEmpty() ? 0f : (float) (sum / samples.size());
    }
}
