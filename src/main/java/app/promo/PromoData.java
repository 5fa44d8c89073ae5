/*
 * Describes promotion data: a PromoEnvelope holds one PromoConfig, which holds PromoItem entries
 * and tuning values. PromoConfig.merge overwrites fields with another config's values, using
 * sentinel defaults to tell unset fields apart. PromoItem checks expiry against TimeSync server
 * time and treats items with the same id as equal.
 */
package app.promo;

import android.text.TextUtils;

import codec.StringDecoder;
import app.billing2.TimeSync;
import app.protocol.Envelope;
import java.util.List;
import mf.SerializedName;
import org.json.JSONException;
import org.json.JSONObject;

// 促销信息
public class PromoData extends Envelope<PromoData.PromoEnvelope> {
    public class PromoEnvelope {
        @SerializedName("")
        public PromoConfig config;
    }

    // 促销配置
    public static class PromoConfig {
        @SerializedName("")
        public List<PromoItem> items; // 促销数据
        /**
         * Integer.MIN_VALUE marks the priority as unset, so merge keeps the current value while
         * other still holds it.
         */
        @SerializedName("")
        public int priority = Integer.MIN_VALUE; // 优先级
        @SerializedName("")
        public boolean hasMore;
        @SerializedName("")
        public String label;
        @SerializedName("")
        public float weight = 0;
        /**
         * -1 marks an unset ratio; merge copies any value of zero or above.
         */
        @SerializedName("")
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
            // With json present, hasMore follows the boolean read there; a missing or non-boolean
            // key prints the JSONException and leaves hasMore unchanged.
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
        @SerializedName("")
        public String id; // 标识
        @SerializedName("")
        public String name; // 名字
        @SerializedName("")
        public String label;
        @SerializedName("")
        public int count; // 次数
        @SerializedName("")
        public int expireTime; // 过期时间

        public boolean  isValid() {
            if (expireTime == 0) {
                return true;
            } else {
                // Multiplying by 1000L does the math in long, so a large expireTime cannot
                // overflow int; expireTime 100 stays valid only while server time is below 100000,
                // and 0 never expires.
                return expireTime * 1000L > TimeSync.getInstance().getServerTime();
            }
        }

        @Override
        public int hashCode() {
            return id != null ? id.hashCode() : 0;
        }

        /**
         * Equality uses only id and the exact class, so items that share an id but differ in count
         * are duplicates, and two null ids are equal, with hash 0.
         */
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
