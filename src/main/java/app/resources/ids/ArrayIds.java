/*
 * Integer resource identifiers for three arrays, held as constants.
 */
package app.resources.ids;

public final class ArrayIds {
    public static final int firstId = 2130968580;
    public static final int secondId = 2130968581;
    public static final int thirdId = 2130968582;
}
