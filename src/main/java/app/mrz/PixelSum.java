package app.mrz;

import collection.support.l_2;

/**
 * Mutable accumulator: add changes this instance. The int sums wrap silently on overflow.
 */
public final class PixelSum {
    private int sumX;
    private int sumY;

    public final void add(PixelSum pixelResult) {
        l_2.f(pixelResult, "pixelResult");
        sumX += pixelResult.sumX;
        sumY += pixelResult.sumY;
    }

    public final int getSumX() {
        return sumX;
    }

    public final int getSumY() {
        return sumY;
    }

    public PixelSum(int sumX, int sumY) {
        super();
        this.sumX = sumX;
        this.sumY = sumY;
    }
}
