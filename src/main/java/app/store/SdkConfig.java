package app.store;

import android.app.Application;

import codec.StringDecoder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SdkConfig {
    private static Application application;

    private static Map<String, String> extras = new HashMap<>();
    private static Set<String> tags = new HashSet<>();

    public static String stripMarker(String key) {
        return key.replace(StringDecoder.decode(new byte[]{}, ""), "");
    }

    public static void init(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }

    public static void setExtras(Map<String, String> mapExt) {
        if(mapExt != null)
            SdkConfig.extras = mapExt;
    }

    public static Map<String, String> getExtras() {
        return extras;
    }

    public static Set<String> getTags() {
        return tags;
    }
}
