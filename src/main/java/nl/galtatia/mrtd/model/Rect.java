package nl.galtatia.mrtd.model;

import java.io.Serializable;

/**
 * A rectangle in an image: its top left corner and its size, in pixels.
 */
public class Rect implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int x;
    private final int y;
    private final int width;
    private final int height;

    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
