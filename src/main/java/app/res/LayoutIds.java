/*
 * Holds two int constants assigned once in a static block.
 */
package app.res;

public final class LayoutIds {
    public static final int layoutA;
    public static final int layoutB;

    static {
        layoutA = 2131493000;
        layoutB = 2131493012;
    }
}
