package app.promo;

import app.protocol.Envelope;
import java.util.List;
import mf.a_2;

public class CurrencyListResponse extends Envelope<CurrencyListResponse.CurrencyPage> {
    public static class CurrencyPage {
        @a_2("")
        public int status; // 状态
        @a_2("")
        public String cursor; // 游标
        @a_2("")
        public List<CurrencyItem> currencies; // 货币
    }

    public static class CurrencyItem {
        @a_2("")
        public int id; // id
        @a_2("")
        public String type; // 类型
        @a_2("")
        public String title; // 标题
        @a_2("")
        public String subtitle; // 副标题
        @a_2("")
        public String currency; // 货币
        @a_2("")
        public int quantity; // 数量
        @a_2("")
        public float discount; // 折扣
        @a_2("")
        public float price; // 价格
        @a_2("")
        public String imageUrl; // 图片
        @a_2("")
        public String linkUrl; // 链接
    }
}
