/*
 * Response envelope carrying a count and a label. The constructor sets the inherited type and
 * starts data as a CountData with count 0 and label null.
 */
package api.response;

import app.protocol.Envelope;
import mf.SerializedName;
import codec.StringDecoder;

public class CountResponse extends Envelope<CountResponse.CountData> {
    public CountResponse() {
        super();
        this.type = StringDecoder.decode(new byte[]{}, "");
        this.data = new CountResponse.CountData();
    }

    public static class CountData {
        @SerializedName("")
        public int count;
        @SerializedName("")
        public String label;
    }
}
