package app.promo;

import app.protocol.Envelope;
import mf.a_2;

public class StatusResponse extends Envelope<StatusResponse.StatusBody> {
    public static class StatusBody {
        @a_2("")
        public int status; // 状态
        @a_2("")
        public PromoData.PromoItem promo; // 信息
    }
}
