package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for Google Play services' AdvertisingIdClient. Play services can't be had here, so the
 * device's advertising id is what that service keeps: a random UUID made once and stored.
 */
public class AdvertisingIdClient {

    /**
     * Works on the main thread too, where the Play services call throws IllegalStateException.
     */
    public static Info getAdvertisingIdInfo(Context context) throws Exception {
        SharedPreferences prefs = context.getSharedPreferences("adid_settings", Context.MODE_PRIVATE);
        String id = prefs.getString("adid_key", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("adid_key", id).apply();
        }
        return new Info(id);
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
