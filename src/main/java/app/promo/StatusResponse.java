/*
 * Status response whose promo is a PromoData.PromoItem, so it gets the isValid expiry check and
 * id-based equality.
 */
package app.promo;

import app.protocol.Envelope;
import mf.SerializedName;

public class StatusResponse extends Envelope<StatusResponse.StatusBody> {
    public static class StatusBody {
        @SerializedName("")
        public int status; // 状态
        @SerializedName("")
        public PromoData.PromoItem promo; // 信息
    }
}
