package app.res;

/**
 * Values are set in the static block, so they are not compile-time constants and callers never
 * inline them.
 */
public final class ColorIds {
    public static final int colorA;
    public static final int colorB;
    public static final int colorC;
    public static final int colorD;

    static {
        colorA = 2131100237;
        colorB = 2131100239;
        colorC = 2131100246;
        colorD = 2131100250;
    }
}
