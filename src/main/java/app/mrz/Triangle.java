/*
 * Three-vertex shape whose only computation is its centroid, the mean of its vertices.
 */
package app.mrz;

import kotlin.jvm.internal.Intrinsics;

public final class Triangle {
    private final FloatPoint vertexA;
    private final FloatPoint vertexB;
    private final FloatPoint vertexC;

    /**
     * For (0, 0), (3, 0), (0, 3) this gives (1, 1).
     */
    public final FloatPoint centroid() {
        float x = (this.vertexA.getCoordX() + this.vertexB.getCoordX() + this.vertexC.getCoordX()) / 3;
        float y = (this.vertexA.getCoordY() + this.vertexB.getCoordY() + this.vertexC.getCoordY()) / 3;
        return new FloatPoint(x, y);
    }

    /**
     * Vertices are stored in argument order, and none may be null.
     */
    public Triangle(FloatPoint p1, FloatPoint p2, FloatPoint p3) {
        super();
        Intrinsics.checkNotNullParameter(p1, "p1");
        Intrinsics.checkNotNullParameter(p2, "p2");
        Intrinsics.checkNotNullParameter(p3, "p3");
        vertexA = p1;
        vertexB = p2;
        vertexC = p3;
    }
}
