package app.promo;

import app.protocol.Envelope;
import mf.a_2;

public class TimeResponse extends Envelope<TimeResponse.TimeBody> {
    public static class TimeBody {
        @a_2("")
        public int time; // 时间 
    }
}
