/*
 * Four-corner shape with geometry helpers: side lengths, shoelace area, a perspective-aware aspect
 * ratio, the area centroid and scaling about it, and a Bresenham walk along the outline that feeds
 * a per-pixel callback. Corners are stored by role, and the outline runs in the order TL, TR, BR,
 * BL. Instances are immutable; inflate and shrink return new quadrilaterals.
 */
package app.mrz;

import android.graphics.RectF;
import android.renderscript.Allocation;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

public final class Quadrilateral {
    private final FloatPoint topLeft;
    private final FloatPoint topRight;
    private final FloatPoint bottomLeft;
    private final FloatPoint bottomRight;

    public final FloatPoint getTopLeft() {
        return this.topLeft;
    }

    public final FloatPoint getTopRight() {
        return this.topRight;
    }

    public final FloatPoint getBottomLeft() {
        return this.bottomLeft;
    }

    public final FloatPoint getBottomRight() {
        return this.bottomRight;
    }

    /**
     * The longer of the top and bottom sides.
     */
    public final float maxWidth() {
        return Math.max(topLeft.distanceTo(topRight), bottomLeft.distanceTo(bottomRight));
    }

    /**
     * The longer of the left and right sides.
     */
    public final float maxHeight() {
        return Math.max(topLeft.distanceTo(bottomLeft), topRight.distanceTo(bottomRight));
    }

    // Estimates the width/height ratio of the rectangle seen in perspective; falls back to
    // the plain side lengths when the projection is (nearly) parallel
    public final double estimateAspectRatio(int width, int height) {
        // Moves the origin to the center of a width by height image and lifts each corner to
        // homogeneous (x, y, 1).
        double[] paramA = this.topLeft.offset(-width / 2f, -height / 2f).toHomogeneous();
        double[] paramB = this.topRight.offset(-width / 2f, -height / 2f).toHomogeneous();
        double[] paramC = this.bottomLeft.offset(-width / 2f, -height / 2f).toHomogeneous();
        double[] paramD = this.bottomRight.offset(-width / 2f, -height / 2f).toHomogeneous();

        double[] vec1 = VectorMathKt.cross(paramA, paramD);
        double[] vec2 = VectorMathKt.cross(paramC, paramD);
        double[] vec3 = VectorMathKt.cross(paramB, paramD);

        // After the in-place steps below, the w entries of paramB and paramC become t2 - 1 and t3
        // - 1, and the focal-length formula divides by them; values within 0.0001 of 1 therefore
        // take the fallback.
        double t2 = VectorMathKt.dot(vec1, paramC) / VectorMathKt.dot(vec3, paramC);
        double t3 = VectorMathKt.dot(vec1, paramB) / VectorMathKt.dot(vec2, paramB);

        if (Math.abs(t2 - 1) < 0.0001 || Math.abs(t3 - 1) < 0.0001) {
            // The fallback is the top side length over the left side length; TL (0, 0), TR (200,
            // 0), BL (0, 100) gives 2.0.
            return Math.sqrt(Math.pow((double) (this.topRight.getCoordX() - this.topLeft.getCoordX()), (double) 2) +
                            Math.pow((double) (this.topRight.getCoordY() - this.topLeft.getCoordY()), (double) 2)) /
                    Math.sqrt(Math.pow((double) (this.bottomLeft.getCoordX() - this.topLeft.getCoordX()), (double) 2) +
                            Math.pow((double) (this.bottomLeft.getCoordY() - this.topLeft.getCoordY()), (double) 2));
        }

        // Overwrites paramB with t2*B - A and paramC with t3*C - A.
        VectorMathKt.scaleInPlace(paramB, t2);
        VectorMathKt.subtractInPlace(paramB, paramA);
        VectorMathKt.scaleInPlace(paramC, t3);
        VectorMathKt.subtractInPlace(paramC, paramA);

        // Squared focal length from the two vectors; its absolute value is taken so that the
        // square root stays real.
        double k2 = -1 / (paramB[2] * paramC[2]) * (paramB[0] * paramC[0] + paramB[1] * paramC[1]);
        double fSq = Math.abs(k2);
        double f = Math.sqrt(fSq);

        Matrix2.MatrixFactory factory = Matrix2.factory;
        // Camera matrix diag(f, f, 1); if f is 0, the first pivot is zero, inverse returns null
        // and the checks below throw.
        Matrix2 A = factory.fromArray2D(new double[][] {
                {f, (double)0, (double)0},
                {(double)0, f, (double)0},
                {(double)0, (double)0, (double)1}
        });

        Matrix2 B = factory.fromColumn(paramB);
        Matrix2 C = factory.fromColumn(paramC);
        Matrix2 D = factory.fromRow(paramB);
        Matrix2 E = factory.fromRow(paramC);

        Matrix2 A_inv = A.inverse();
        Matrix2 ATransp_inv = A.transpose().inverse();
        if (A_inv == null) {
            throw new IllegalArgumentException("Expected matrix mAInv to be non-null.");
        }
        if (ATransp_inv == null) {
            throw new IllegalArgumentException("Expected matrix mATranspInv to be non-null.");
        }

        // Each product is the 1x1 quadratic form v^T (A^T)^-1 A^-1 v; the ratio is the square root
        // of the paramB form over the paramC form.
        Matrix2 num = D.multiply(ATransp_inv).multiply(A_inv).multiply(B);
        Matrix2 den = E.multiply(ATransp_inv).multiply(A_inv).multiply(C);
        double ratio = Math.sqrt(num.get(0, 0) / den.get(0, 0));
        return ratio;
    }

    /**
     * Shoelace-style sum over the edges BL-TL, TL-TR, TR-BR, BR-BL; for TL (0, 0), TR (2, 0), BR
     * (2, 2), BL (0, 2) the terms are 0, 0, -8, 0, giving |-8 / 2| = 4.
     */
    public final double area() {
        double area = 0;

        area += (bottomLeft.getCoordX() + topLeft.getCoordX()) * ((bottomLeft.getCoordY() - topLeft.getCoordY()));
        area += (topLeft.getCoordX() + topRight.getCoordX()) * (topLeft.getCoordY() - topRight.getCoordY());
        area += (topRight.getCoordX() + bottomRight.getCoordX()) * (topRight.getCoordY() - bottomRight.getCoordY());
        area += (bottomRight.getCoordX() + bottomLeft.getCoordX()) * (bottomRight.getCoordY() - bottomLeft.getCoordY());

        return Math.abs(area / 2.0);
    }

    /**
     * Walks the four edges clockwise from the top-left and totals the closure results; each corner
     * ends one walk and starts the next, so the closure sees it twice.
     */
    public final PixelSum sampleEdges(Function2<? super Integer, ? super Integer, PixelSum> closure) {
        Intrinsics.checkNotNullParameter(closure, "closure");
        PixelSum result = new PixelSum(0, 0);
        result.add(this.walkLine(topLeft, topRight, closure));
        result.add(this.walkLine(topRight, bottomRight, closure));
        result.add(this.walkLine(bottomRight, bottomLeft, closure));
        result.add(this.walkLine(bottomLeft, topLeft, closure));
        return result;
    }

    /**
     * Intersects the infinite line through p1 and p2 with the line through p3 and p4 using
     * determinants; parallel lines give a zero denominator and null, as does an infinite
     * coordinate.
     */
    private final FloatPoint intersect(FloatPoint p1, FloatPoint p2, FloatPoint p3, FloatPoint p4) {
            float xy1 = this.cross(p1.getCoordX(), p1.getCoordY(), p2.getCoordX(), p2.getCoordY());
            float xy2 = this.cross(p3.getCoordX(), p3.getCoordY(), p4.getCoordX(), p4.getCoordY());
            float x1mx2 = p1.getCoordX() - p2.getCoordX();
            float x3mx4 = p3.getCoordX() - p4.getCoordX();
            float y1my2 = p1.getCoordY() - p2.getCoordY();
            float y3my4 = p3.getCoordY() - p4.getCoordY();

            float numeratorX = this.cross(xy1, x1mx2, xy2, x3mx4);
            float numeratorY = this.cross(xy1, y1my2, xy2, y3my4);
            float denominator = this.cross(x1mx2, y1my2, x3mx4, y3my4);

            if (denominator == (float)0) {
            return null;
            } else {


            float x = numeratorX / denominator;
            float y = numeratorY / denominator;

            if (!Float.isInfinite(x) && !Float.isInfinite(y)) {
            return new FloatPoint(x, y);
            } else {
            return null;
            }
            }
            }
            /**
             * The line joining the centroids of the two triangles cut by diagonal TR-BL meets the
             * matching line for diagonal TL-BR at the area centroid; for a square from (0, 0) to
             * (2, 2) they meet at (1, 1). If the lines do not meet, (0, 0) is used.
             */
            private final FloatPoint centroid() {
        FloatPoint intersection =
                this.intersect(
                        new Triangle(topLeft, topRight, bottomLeft).centroid(),
                        new Triangle(topRight, bottomRight, bottomLeft).centroid(),
                        new Triangle(topLeft, topRight, bottomRight).centroid(),
                        new Triangle(topLeft, bottomRight, bottomLeft).centroid()
                );
        return intersection == null ? new FloatPoint(0.0, 0.0) : intersection;
    }

    /**
     * Pushes each corner away from the centroid by amount times its distance; for that square,
     * amount 0.1 moves the top-left corner from (0, 0) to (-0.1, -0.1).
     */
    public final Quadrilateral inflate(float amount) {
        FloatPoint middle = this.centroid();
        FloatPoint newTopLeft = topLeft.extendFrom(middle, amount);
        FloatPoint newTopRight = topRight.extendFrom(middle, amount);
        FloatPoint newBottomLeft = bottomLeft.extendFrom(middle, amount);
        FloatPoint newBottomRight = bottomRight.extendFrom(middle, amount);
        return new Quadrilateral(newTopLeft, newTopRight, newBottomLeft, newBottomRight);
    }

    /**
     * Negates amount, so the corners move toward the centroid.
     */
    public final Quadrilateral shrink(float amount) {
        return inflate(-amount);
    }

    // Bresenham line walk, calling closure for every pixel from p1 to p2
    private final PixelSum walkLine(FloatPoint p1, FloatPoint p2, Function2<? super Integer, ? super Integer, PixelSum> closure) {
        // Endpoints are truncated toward zero to ints, and both endpoints are visited; from (0, 0)
        // to (3, 1) the closure receives (0, 0), (1, 0), (2, 1), (3, 1).
        PixelSum result = new PixelSum(0, 0);
        int x1 = (int)p1.getCoordX();
        int y1 = (int)p1.getCoordY();
        int x2 = (int)p2.getCoordX();
        int y2 = (int)p2.getCoordY();
        int dx = Math.abs(x2 - x1);
        int dy = Math.abs(y2 - y1);
        int sx = x1 < x2 ? 1 : -1;
        int sy = y1 < y2 ? 1 : -1;
        int error = dx - dy;

        while (true) {
            result.add(closure.invoke(x1, y1));
            if (x1 == x2 && y1 == y2) {
                return result;
            }

            int e2 = 2 * error;
            if (e2 >= -dy) {
                error -= dy;
                x1 += sx;
            }

            if (e2 <= dx) {
                error += dx;
                y1 += sy;
            }
        }
    }

    private final float cross(float xa, float ya, float xb, float yb) {
        return xa * yb - ya * xb;
    }

    /**
     * Writes eight floats as x, y pairs in outline order TL, TR, BR, BL, which differs from the
     * constructor's TL, TR, BL, BR order; buffer must hold eight floats.
     */
    public final void copyToAllocation(Allocation buffer) {
        Intrinsics.checkNotNullParameter(buffer, "buffer");
        buffer.copyFrom(new float[]{
                        topLeft.getCoordX(), topLeft.getCoordY(),
                        topRight.getCoordX(), topRight.getCoordY(),
                        bottomRight.getCoordX(), bottomRight.getCoordY(),
                        bottomLeft.getCoordX(), bottomLeft.getCoordY()
                }
        );
    }

    /**
     * True only if all four corners pass RectF.contains, whose right and bottom edges are
     * exclusive and which rejects empty rects.
     */
    public final boolean isInside(RectF frame) {
        Intrinsics.checkNotNullParameter(frame, "frame");
        return frame.contains(topLeft.getCoordX(), topLeft.getCoordY()) &&
                frame.contains(topRight.getCoordX(), topRight.getCoordY()) &&
                frame.contains(bottomLeft.getCoordX(), bottomLeft.getCoordY()) &&
                frame.contains(bottomRight.getCoordX(), bottomRight.getCoordY());
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Quadrilateral{ leftTop=");
        sb.append(topLeft);
        sb.append(" , rightTop=");
        sb.append(topRight);
        sb.append(", leftBottom=");
        sb.append(bottomLeft);
        sb.append(", rightBottom=");
        sb.append(bottomRight);
        sb.append("}");
        return sb.toString();
    }

    /**
     * Parameters come in TL, TR, BL, BR order.
     */
    public Quadrilateral(FloatPoint leftTop, FloatPoint rightTop, FloatPoint leftBottom, FloatPoint rightBottom) {
        super();
        Intrinsics.checkNotNullParameter(leftTop, "leftTop");
        Intrinsics.checkNotNullParameter(rightTop, "rightTop");
        Intrinsics.checkNotNullParameter(leftBottom, "leftBottom");
        Intrinsics.checkNotNullParameter(rightBottom, "rightBottom");
        topLeft = leftTop;
        topRight = rightTop;
        bottomLeft = leftBottom;
        bottomRight = rightBottom;
    }
}
