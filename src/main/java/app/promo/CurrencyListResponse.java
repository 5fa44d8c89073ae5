/*
 * Describes a paged currency listing delivered as an Envelope payload: a CurrencyPage carries a
 * status, a string cursor and a list of CurrencyItem entries, each with display text, image and
 * link URLs, an integer quantity and float discount and price.
 */
package app.promo;

import app.protocol.Envelope;
import java.util.List;
import mf.SerializedName;

public class CurrencyListResponse extends Envelope<CurrencyListResponse.CurrencyPage> {
    public static class CurrencyPage {
        @SerializedName("")
        public int status; // 状态
        @SerializedName("")
        public String cursor; // 游标
        @SerializedName("")
        public List<CurrencyItem> currencies; // 货币
    }

    /**
     * One currency entry, also the base class of CurrencyResponse.CurrencyInfo, so any field added
     * here appears in both responses.
     */
    public static class CurrencyItem {
        @SerializedName("")
        public int id; // id
        @SerializedName("")
        public String type; // 类型
        @SerializedName("")
        public String title; // 标题
        @SerializedName("")
        public String subtitle; // 副标题
        @SerializedName("")
        public String currency; // 货币
        @SerializedName("")
        public int quantity; // 数量
        @SerializedName("")
        public float discount; // 折扣
        @SerializedName("")
        public float price; // 价格
        @SerializedName("")
        public String imageUrl; // 图片
        @SerializedName("")
        public String linkUrl; // 链接
    }
}
