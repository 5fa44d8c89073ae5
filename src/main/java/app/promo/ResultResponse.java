package app.promo;

import app.protocol.Envelope;
import mf.a_2;

public class ResultResponse extends Envelope<ResultResponse.ResultBody> {
    public static class ResultBody {
        @a_2("")
        public int status; // 状态
        @a_2("")
        public String cursor; // 游标
        @a_2("")
        public String type; // 类型 
        @a_2("")
        public int quantity; // 数量
    }
}
