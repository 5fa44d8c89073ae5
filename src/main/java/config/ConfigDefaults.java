/*
 * Holds one compile-time constant, defaultSize, set to zero.
 */
package config;

public class ConfigDefaults {
    public static final int defaultSize = 0;
}
