package app.mrz;

import collection.support.l_2;

public final class Triangle {
    private final FloatPoint vertexA;
    private final FloatPoint vertexB;
    private final FloatPoint vertexC;

    public final FloatPoint centroid() {
        // Mean of the three vertices: (0,0), (3,0), (0,3) gives (1,1). The division is done in
        // float.
        float x = (this.vertexA.getCoordX() + this.vertexB.getCoordX() + this.vertexC.getCoordX()) / 3;
        float y = (this.vertexA.getCoordY() + this.vertexB.getCoordY() + this.vertexC.getCoordY()) / 3;
        return new FloatPoint(x, y);
    }

    public Triangle(FloatPoint p1, FloatPoint p2, FloatPoint p3) {
        super();
        l_2.f(p1, "p1");
        l_2.f(p2, "p2");
        l_2.f(p3, "p3");
        vertexA = p1;
        vertexB = p2;
        vertexC = p3;
    }
}
