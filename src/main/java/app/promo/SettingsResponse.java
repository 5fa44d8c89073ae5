/*
 * Groups the settings model types, while the response payload itself is PromoData.PromoEnvelope.
 * SettingsData bundles a version, a Stamp per key, free-form extras, a list of Bounds per key, a
 * display Scale, nested label maps and name-value whitelist and blacklist entries. SettingsWrapper
 * pairs that data with a file name. GroupResponse reuses Stamp and UpdateResponse reuses
 * SettingsData, so changes here reshape those responses too.
 */
package app.promo;

import app.protocol.Envelope;
import java.util.List;
import java.util.Map;
import mf.SerializedName;

public class SettingsResponse extends Envelope<PromoData.PromoEnvelope> {
    // 更新时间戳
    public class Stamp {
        @SerializedName("")
        public long timestamp;    // 时间戳
        @SerializedName("")
        public int priority;      // 优先级
    }

    public static class FilterLists {
        @SerializedName("")
        public List<NamedValue> whitelist; // 白名单
        @SerializedName("")
        public List<NamedValue> blacklist; // 黑名单
    }

    public static class NamedValue {
        @SerializedName("")
        public String name; // 名
        @SerializedName("")
        public String value; // 值
    }

    // 配置数据
    public class SettingsData {
        @SerializedName("")
        public String version; // 版本
        @SerializedName("")
        public Map<String, Stamp> stamps; // 更新时间戳
        @SerializedName("")
        public Map<String, Object> extras; // 额外
        /**
         * Each key maps to a list of Bounds, each with an integer start and end and a text.
         */
        @SerializedName("")
        public Map<String, List<Bounds>> ranges; // 范围
        @SerializedName("")
        public Scale display;
        /**
         * A two-level string map that starts as null, so check it before reading.
         */
        @SerializedName("")
        public Map<String, Map<String, String>> labels = null;
        @SerializedName("")
        public FilterLists filters; // 过滤列表
    }

    public class Scale {
        @SerializedName("")
        public float scale = 0.0F;
    }

    public class Bounds {
        @SerializedName("")
        public int start; // 开始
        @SerializedName("")
        public int end;   // 结束
        @SerializedName("")
        public String text; // 文本
    }

    // 配置包装
    public static class SettingsWrapper {
        @SerializedName("")
        public SettingsData settings = null;
        @SerializedName("")
        public String fileName = null;
    }
}
