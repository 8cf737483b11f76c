/*
 * Holds four int constants, assigned once in the static block and fixed after class loading.
 */
package app.res;

public final class AttrIds {
    public static final int attrA;
    public static final int attrB;
    public static final int attrC;
    public static final int attrD;

    static {
        attrA = 2130772002;
        attrB = 2130772003;
        attrC = 2130772004;
        attrD = 2130772005;
    }
}
