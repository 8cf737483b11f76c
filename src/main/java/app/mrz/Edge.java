package app.mrz;

import kotlin.jvm.internal.Intrinsics;

/**
 * An edge.
 *
 * @property side The side of the document the edge is located at.
 * @property angle The angle of the edge, in degrees.
 * @property position The position of the edge, in pixels.
 */
public final class Edge {

    private final EdgeSide side;

    private final double angle;

    private final int position;

    private final int thickness;

    private final boolean inverted;

    /**
     * Returns the edge as homogeneous line coefficients in full-frame pixels, built from the two
     * points where it meets the frame border.
     */
    private final double[] lineCoefficients(int width, int height) {
        double angle = this.angle;
        // Horizontal edges get 90 degrees added before conversion to radians. With angle 0 this
        // gives sin 1 and cos 0, so the line is flat.
        if (this.side.getOrientation() == Orientation2.HORIZONTAL) {
            angle = angle + 90.0F;
        }

        angle = angle * Math.PI / (double)180;
        double sin = Math.sin(angle);
        double cos = Math.cos(angle);
        double x = 0.0D;
        double y = 0.0F;
        double x2 = 0.0D;
        double y2 = 0.0F;

        // A sin or cos of zero in a division gives infinite coordinates.
        switch (this.side.getOrientation()) {

            case HORIZONTAL:

                // Offset of the line within the frame
                double offsetHorizontal = 0.0;
                // Example for a flat edge: with height 480 and position 100, the y value is 100
                // for TOP and 100 + 239 = 339 for BOTTOM.
                if (this.side == EdgeSide.BOTTOM) {
                    // We are calculating a y-coordinate, so use the y center point
                    offsetHorizontal = ((double)height / 2 - 1);
                }

                // Point from which to begin in full frame coordinates
                y = ((double)this.position + cos * ((double)width / (double)2)) / sin + offsetHorizontal;
                x = 0.0D;

                // Point at which line ends
                y2 = ((double)this.position - cos * ((double)width / (double)2)) / sin + offsetHorizontal;
                x2 = (double)width;

                break;

            case VERTICAL:

                // Offset of the line within the frame
                double offsetVertical = 0.0;
                // Example for an upright edge at angle 0: with width 640 and position 50, the x
                // value is 50 for LEFT and 50 + 319 = 369 for RIGHT.
                if (this.side == EdgeSide.RIGHT) {
                    // We are calculating a x-coordinate, so use the x center point
                    offsetVertical = ((double)width / (double)2 - 1);
                }

                // Begin point in full frame coordinates
                x = ((double)this.position + sin * ((double)height / (double)2)) / cos + offsetVertical;
                y = 0.0D;

                // End point
                x2 = ((double)this.position - sin * ((double)height / (double)2)) / cos + offsetVertical;
                y2 = (double)height;

                break;
        }

        // Each of the points _is_ a line, according to the computer vision magic that is projective geometry. But we want only 1 line, so "cross" two points to get a line.
        return VectorMathKt.cross(new double[]{x, y, (double)1.0F}, new double[]{x2, y2, (double)1.0F});
    }

    /**
     * Both edges must be built for the same frame size. p is zero for parallel lines, which gives
     * infinite or NaN coordinates.
     */
    public final FloatPoint intersect(Edge other, int width, int height) {
        Intrinsics.checkNotNullParameter(other, "other");
        double[] inr = VectorMathKt.cross(this.lineCoefficients(width, height), other.lineCoefficients(width, height));
        double p = inr[2];
        return new FloatPoint(inr[0] / p, inr[1] / p);
    }

    public final int getPosition() {
        return this.position;
    }

    public final double getAngle() {
        return this.angle;
    }

    public final int getThickness() {
        return this.thickness;
    }

    public final boolean isInverted() {
        return this.inverted;
    }

    /**
     * side must be non-null because its orientation selects the formula in lineCoefficients.
     */
    public Edge(EdgeSide side, double angle, int position, int thickness, boolean inverted) {
        Intrinsics.checkNotNullParameter(side, "side");
        this.side = side;
        this.angle = angle;
        this.position = position;
        this.thickness = thickness;
        this.inverted = inverted;
    }
}
