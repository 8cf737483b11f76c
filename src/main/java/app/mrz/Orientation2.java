/*
 * Lists the two edge orientations, each carrying the same size of 50.
 */
package app.mrz;

public enum Orientation2 {
    VERTICAL(50), HORIZONTAL(50);

    private final int size;

    Orientation2(int size) {
        this.size = size;
    }

    public final int getSize() {
        return this.size;
    }
}
