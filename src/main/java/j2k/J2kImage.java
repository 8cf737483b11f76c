package j2k;

/** A decoded JPEG 2000 image: ARGB pixels, row by row. */
public final class J2kImage {
    private final int[] pixels;
    private final int width;
    private final int height;

    J2kImage(int[] pixels, int width, int height) {
        this.pixels = pixels;
        this.width = width;
        this.height = height;
    }

    public int[] pixels() {
        return pixels;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }
}
