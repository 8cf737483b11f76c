/*
 * Immutable 2D point in float coordinates with helpers for distance, offset and projective
 * transforms; every operation returns a new point and leaves this one unchanged.
 */
package app.mrz;

import kotlin.jvm.internal.Intrinsics;

public final class FloatPoint {
    private final float coordX;
    private final float coordY;

    public FloatPoint(float coordX, float coordY) {
        this.coordX = coordX;
        this.coordY = coordY;
    }

    public final float getCoordX() {
        return this.coordX;
    }

    public final float getCoordY() {
        return this.coordY;
    }

    public final float distanceTo(FloatPoint p) {
        Intrinsics.checkNotNullParameter(p, "p");
        double dx = (double)(this.coordX - p.coordX);
        double dy = (double)(this.coordY - p.coordY);
        return (float)Math.hypot(dx, dy);
    }

    /**
     * Lifts the point to (x, y, 1), multiplies it by h, then divides by the resulting w; h must be
     * 3x3 for the sizes to match.
     */
    public final FloatPoint transform(Matrix2 h) {
        Intrinsics.checkNotNullParameter(h, "h");
        Matrix2 pp = h.multiply(Matrix2.factory.wrap(3, 1, this.toHomogeneous()));
        return new FloatPoint(
            (float)(pp.get(0, 0) / pp.get(2, 0)),
            (float)(pp.get(1, 0) / pp.get(2, 0))
        );
    }

    public final FloatPoint offset(float dx, float dy) {
        return new FloatPoint(this.coordX + dx, this.coordY + dy);
    }

    // Moves this point away from p by the given fraction of its distance to p
    public final FloatPoint extendFrom(FloatPoint p, float fraction) {
        Intrinsics.checkNotNullParameter(p, "p");
        // Adds fraction times the vector from p to this point; for this (10, 0), p (0, 0) and
        // fraction 0.5 the result is (15, 0), and a negative fraction moves toward p instead.
        float currentDistance = this.distanceTo(p);
        float diffX = this.coordX - p.coordX;
        float diffY = this.coordY - p.coordY;

        double currentAngle = (float)Math.atan2(diffY, diffX);
        float newDx = fraction * currentDistance * (float) Math.cos(currentAngle);
        float newDy = fraction * currentDistance * (float) Math.sin(currentAngle);
        float newX = this.coordX + newDx;
        float newY = this.coordY + newDy;
        return new FloatPoint(newX, newY);
    }

    public String toString() {
        return "Point{ x= " + this.coordX + ", y=" + this.coordY + "}";
    }

    public final double[] toHomogeneous() {
        return new double[]{(double)this.coordX, (double)this.coordY, (double)1};
    }

    /**
     * Narrows both coordinates to float before storing them.
     */
    public FloatPoint(double x, double y) {
        this((float)x, (float)y);
    }
}
