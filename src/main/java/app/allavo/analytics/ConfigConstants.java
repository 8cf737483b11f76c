/*
 * Holds one public string constant, config, whose value is null.
 */
package app.allavo.analytics;

public final class ConfigConstants {
    public static final String config = null;
}
