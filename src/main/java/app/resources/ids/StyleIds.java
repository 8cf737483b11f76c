/*
 * A single style resource identifier, held as a compile-time constant.
 */
package app.resources.ids;

public final class StyleIds {
    public static final int styleId = 2131821638;
}
