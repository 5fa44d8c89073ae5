package app.promo;

import app.protocol.Envelope;
import java.util.List;
import java.util.Map;
import mf.a_2;

public class SettingsResponse extends Envelope<PromoData.PromoEnvelope> {
    // 更新时间戳
    public class Stamp {
        @a_2("")
        public long timestamp;    // 时间戳
        @a_2("")
        public int priority;      // 优先级
    }

    public static class FilterLists {
        @a_2("")
        public List<NamedValue> whitelist; // 白名单
        @a_2("")
        public List<NamedValue> blacklist; // 黑名单
    }

    public static class NamedValue {
        @a_2("")
        public String name; // 名
        @a_2("")
        public String value; // 值
    }

    // 配置数据
    public class SettingsData {
        @a_2("")
        public String version; // 版本
        @a_2("")
        public Map<String, Stamp> stamps; // 更新时间戳
        @a_2("")
        public Map<String, Object> extras; // 额外
        @a_2("")
        public Map<String, List<Bounds>> ranges; // 范围
        @a_2("")
        public Scale display;
        @a_2("")
        public Map<String, Map<String, String>> labels = null;
        @a_2("")
        public FilterLists filters; // 过滤列表
    }

    public class Scale {
        @a_2("")
        public float scale = 0.0F;
    }

    public class Bounds {
        @a_2("")
        public int start; // 开始
        @a_2("")
        public int end;   // 结束
        @a_2("")
        public String text; // 文本
    }

    // 配置包装
    public static class SettingsWrapper {
        @a_2("")
        public SettingsData settings = null;
        @a_2("")
        public String fileName = null;
    }
}
