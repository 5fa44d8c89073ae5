/*
 * Response whose payload is a single integer time value.
 */
package app.promo;

import app.protocol.Envelope;
import mf.SerializedName;

public class TimeResponse extends Envelope<TimeResponse.TimeBody> {
    public static class TimeBody {
        @SerializedName("")
        public int time; // 时间 
    }
}
