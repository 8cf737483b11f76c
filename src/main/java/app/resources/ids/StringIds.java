/*
 * A single string resource identifier, held as a compile-time constant.
 */
package app.resources.ids;

public final class StringIds {
    public static final int stringId = 2131689475;
}
