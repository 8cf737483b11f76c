/*
 * Immutable viewport rectangle; the constructor takes width and height before x and y, the reverse
 * of glViewport's argument order.
 */
package app.gl;

public class ViewportBounds {
    public final int width;
    public final int height;
    public final int x;
    public final int y;

    public ViewportBounds(int width, int height, int x, int y) {
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
    }

}
