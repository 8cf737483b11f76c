/*
 * Stand-in for the JPEG 2000 image type of JMRTD's jj2000 image module (not on Maven Central),
 * which net.syvevex.BitmapPart uses as j2k.J2kImage: decoded pixels as ARGB ints, row by row.
 */
package j2k;

public final class J2kImage {
    private final int[] pixels;
    private final int width;
    private final int height;

    J2kImage(int[] pixels, int width, int height) {
        this.pixels = pixels;
        this.width = width;
        this.height = height;
    }

    public int[] getPixels() {
        return pixels;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
