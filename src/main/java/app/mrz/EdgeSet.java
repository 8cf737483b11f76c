/*
 * Holds up to four detected document edges and an optional quadrilateral, any of which may be
 * null. One shared all-null instance serves frames where nothing was found.
 */
package app.mrz;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * The set of edges, as found in a frame. The various edges may be null.
 */
public final class EdgeSet {
    private final Edge top;

    private final Edge right;

    private final Edge left;

    private final Edge bottom;

    private final Quadrilateral details;

    public static final Factory FACTORY = new Factory(null);

    private static final EdgeSet EMPTY = new EdgeSet(null, null, null, null, null);

    /**
     * Argument order is top, left, right, bottom, which differs from the field declaration order.
     */
    public EdgeSet(Edge top, Edge left, Edge right, Edge bottom, Quadrilateral details) {
        this.top = top;
        this.left = left;
        this.right = right;
        this.bottom = bottom;
        this.details = details;
    }

    /**
     * Always returns the same instance, shared by all callers.
     */
    public static final EdgeSet empty() {
        return EMPTY;
    }

    public final Edge getBottom() {
        return bottom;
    }

    public final Quadrilateral getDetails() {
        return details;
    }

    public final Edge getLeft() {
        return left;
    }

    public final Edge getRight() {
        return right;
    }

    public final Edge getTop() {
        return top;
    }

    public static final class Factory {
        private Factory() {
        }

        /**
         * The marker is never read; it only gives a public way to create a Factory.
         */
        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        public final EdgeSet empty() {
            return EdgeSet.empty();
        }

    }
}
