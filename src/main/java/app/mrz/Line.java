/*
 * Represents an infinite line through two points and finds where it crosses another line.
 * Intersecting is the only computation, and each line's coefficients are shared across repeated
 * calls.
 */
package app.mrz;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;
import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * A line, as defined by two given points that lie on it.
 */
public final class Line {

    private final double x1;

    private final double y1;

    private final double x2;

    private final double y2;

    private final Lazy coefficients$delegate;

    public final FloatPoint intersect(Line toIntersectWith) {
        Intrinsics.checkNotNullParameter(toIntersectWith, "toIntersectWith");
        // Crossing two lines gives their meeting point in homogeneous form, and dividing by the
        // third component returns plain coordinates. Example: lines through (0,0)-(1,1) and
        // (0,1)-(1,0) meet at (0.5, 0.5). For parallel lines the third component is 0, so the
        // division yields infinite or NaN coordinates rather than an exception.
        double[] f = VectorMathKt.cross(toIntersectWith.getCoefficients(), this.getCoefficients());
        double p = f[2];
        return new FloatPoint(f[0] / p, f[1] / p);
    }

    private final double[] getCoefficients() {
        Lazy delegate = this.coefficients$delegate;
        return (double[])delegate.getValue();
    }

    public final double getX1() {
        return this.x1;
    }

    public final double getX2() {
        return this.x2;
    }

    public final double getY1() {
        return this.y1;
    }

    public final double getY2() {
        return this.y2;
    }

    public Line(final double x1, final double y1, double x2, double y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        // Line coefficients in homogeneous coordinates, computed on first use
        coefficients$delegate = LazyKt.lazy((Function0)(new Function0() {

            public final double[] invoke() {
                return VectorMathKt.cross(new double[]{x1, y1, (double)1.0F}, new double[]{x2, y2, (double)1.0F});
            }
        }));

    }

    public Line(FloatPoint p1, FloatPoint p2) {
        this(p1.getCoordX(), p1.getCoordY(), p2.getCoordX(), p2.getCoordY());
    }
}
