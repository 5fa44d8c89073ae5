package app.transfer;

import config.ConfigDefaults;

/**
 * Holds a size and a name together with a default size.
 */
public class ConfigEntry {
    private int defaultSize = ConfigDefaults.defaultSize;
    private int size = 0;
    private String name = "";

    /**
     * Creates a config entry.
     */
    public ConfigEntry(int size, String name) {
        this.size = size;
        this.name = name;
    }
}
