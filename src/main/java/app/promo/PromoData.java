package app.promo;

import android.text.TextUtils;

import codec.StringDecoder;
import app.metrics.HeartbeatTimer;
import app.protocol.Envelope;
import java.util.List;
import mf.a_2;
import org.json.JSONException;
import org.json.JSONObject;

// 促销信息
public class PromoData extends Envelope<PromoData.PromoEnvelope> {
    public class PromoEnvelope {
        @a_2("")
        public PromoConfig config;
    }

    // 促销配置
    public class PromoConfig {
        @a_2("")
        public List<PromoItem> items; // 促销数据
        @a_2("")
        public int priority = Integer.MIN_VALUE; // 优先级
        @a_2("")
        public boolean hasMore;
        @a_2("")
        public String label;
        @a_2("")
        public float weight = 0;
        @a_2("")
        public float ratio = -1;

        // 用 other 中已设置的值覆盖当前值；json 不为空时开关取自 json
        public void merge(PromoConfig other, JSONObject json) {
            if (other.items != null) {
                items = other.items;
            }
            if (other.priority != Integer.MIN_VALUE) {
                priority = other.priority;
            }
            if (other.weight != 0) {
                weight = other.weight;
            }
            if (json != null) {
                try {
                    boolean flag = json.getBoolean(StringDecoder.decode(new byte[]{}, ""));
                    if (flag != hasMore) {
                        hasMore = flag;
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            } else if (!hasMore && other.hasMore != hasMore) {
                hasMore = other.hasMore;
            }
            if (other.ratio >= 0) {
                ratio = other.ratio;
            }
        }
    }

    // 促销数据
    public class PromoItem {
        @a_2("")
        public String id; // 标识
        @a_2("")
        public String name; // 名字
        @a_2("")
        public String label;
        @a_2("")
        public int count; // 次数
        @a_2("")
        public int expireTime; // 过期时间

        public boolean  isValid() {
            if (expireTime == 0) {
                return true;
            } else {
                return expireTime * 1000L > HeartbeatTimer.getInstance().getServerTimeMillis();
            }
        }

        @Override
        public int hashCode() {
            return id != null ? id.hashCode() : 0;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj != null && getClass() == obj.getClass()) {
                PromoItem item = (PromoItem)obj;
                return TextUtils.equals(item.id, id);
            }
            return false;
        }
    }
}
