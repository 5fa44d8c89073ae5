/*
 * An eager singleton. promoData stays null until a login reply carries a config, and a reply
 * without one keeps the old value.
 */
package config.store;

import app.promo.PromoData;

/**
 * Holds the promo configuration that the billing twins check orders against.
 */
public class ConfigHolder2 {
    private static final ConfigHolder2 instance = new ConfigHolder2();

    public PromoData.PromoConfig promoData;

    public static ConfigHolder2 getInstance() {
        return instance;
    }
}
