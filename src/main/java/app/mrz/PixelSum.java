/*
 * Mutable pair of integer totals; add folds another PixelSum into the receiver and changes it, and
 * the sums wrap on int overflow.
 */
package app.mrz;

import kotlin.jvm.internal.Intrinsics;

public final class PixelSum {
    private int sumX;
    private int sumY;

    public final void add(PixelSum pixelResult) {
        Intrinsics.checkNotNullParameter(pixelResult, "pixelResult");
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
