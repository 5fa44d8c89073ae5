/*
 * Response envelope whose ConfigData payload groups scalar settings, two string lists, a flags
 * object and nested device and app descriptions. The constructor fills the inherited type and data
 * fields. A new instance therefore already holds a ConfigData whose device and app sub-objects are
 * allocated. Its lists, flags and every string except ver start as null.
 */
package api.response;

import app.protocol.Envelope;
import mf.SerializedName;
import codec.StringDecoder;

import java.util.List;
import java.util.Map;

public class ConfigResponse extends Envelope<ConfigResponse.ConfigData> {
    /**
     * Public, static and not final, so any code can reassign it. Its value comes from
     * StringDecoder when the class loads. The constructor does not read it and decodes its own
     * type value instead.
     */
    public static String defaultType = StringDecoder.decode(new byte[]{}, "");

    /**
     * These assignments run after super(), so they replace whatever the base constructor left in
     * type and data.
     */
    public ConfigResponse() {
        super();
        this.type = StringDecoder.decode(new byte[]{}, "");
        this.data = new ConfigResponse.ConfigData();
    }

    public static class ConfigFlags {
        @SerializedName("")
        public boolean enabled;
        @SerializedName("")
        public String extraInfo;
    }

    public static class ConfigApp {
        @SerializedName("")
        public String appName;
        @SerializedName("")
        public String appVersion;
        @SerializedName("")
        public String appKey;
        @SerializedName("")
        public int appType;
        @SerializedName("")
        public Map<String, String> extras;
        @SerializedName("")
        public String nonce;
        @SerializedName("")
        public String channel;
    }

    public static class ConfigDevice {
        @SerializedName("")
        public String manufacturer;
        @SerializedName("")
        public String model;
        @SerializedName("")
        public String osVersion;
        @SerializedName("")
        public int screenWidth;
        @SerializedName("")
        public int screenHeight;
        @SerializedName("")
        public String deviceId;
        @SerializedName("")
        public String androidId;
        @SerializedName("")
        public String advertisingId;
        @SerializedName("")
        public int dpi;
        @SerializedName("")
        public String locale;
        @SerializedName("")
        public String network;
        @SerializedName("")
        public String carrier;
        @SerializedName("")
        public int apiLevel;
        @SerializedName("")
        public String ver;
    }

    /**
     * Each new ConfigData creates its device and app objects, so callers can set their fields
     * without a null check. Flags, whitelist and blacklist are not created and stay null until
     * assigned.
     */
    public static class ConfigData {
        @SerializedName("")
        public boolean debugMode;
        @SerializedName("")
        public int retryCount;
        @SerializedName("")
        public List<String> whitelist;
        @SerializedName("")
        public List<String> blacklist;
        @SerializedName("")
        public int refreshInterval;
        @SerializedName("")
        public boolean forceUpdate;
        @SerializedName("")
        public boolean enableAds;
        @SerializedName("")
        public ConfigFlags flags;
        @SerializedName("")
        public String region;
        @SerializedName("")
        public String timezone;
        @SerializedName("")
        public String ver = StringDecoder.decode(new byte[]{}, "");
        @SerializedName("")
        public ConfigDevice device = new ConfigDevice();
        @SerializedName("")
        public ConfigApp app = new ConfigApp();
    }
}
