/*
 * Names the four sides of a rectangular edge and maps each to an Orientation2: LEFT and RIGHT are
 * vertical, TOP and BOTTOM are horizontal.
 */
package app.mrz;

public enum EdgeSide {
    LEFT,
    RIGHT,
    TOP,
    BOTTOM;

    public final Orientation2 getOrientation() {
        switch(this) {
            case LEFT:
            case RIGHT:
                return Orientation2.VERTICAL;
            case TOP:
            case BOTTOM:
                return Orientation2.HORIZONTAL;
            default:
                throw new kotlin.NoWhenBranchMatchedException();
        }

    }
}
