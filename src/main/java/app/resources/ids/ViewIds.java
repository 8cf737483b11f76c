/*
 * A single view resource identifier, held as a compile-time constant.
 */
package app.resources.ids;

public final class ViewIds {
    public static final int viewId = 2131230721;
}
