/*
 * Result response whose payload reports a status, a cursor, a type and an integer quantity; its
 * first two fields match those of CurrencyPage.
 */
package app.promo;

import app.protocol.Envelope;
import mf.SerializedName;

public class ResultResponse extends Envelope<ResultResponse.ResultBody> {
    public static class ResultBody {
        @SerializedName("")
        public int status; // 状态
        @SerializedName("")
        public String cursor; // 游标
        @SerializedName("")
        public String type; // 类型 
        @SerializedName("")
        public int quantity; // 数量
    }
}
