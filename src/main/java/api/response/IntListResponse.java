/*
 * Response envelope carrying a list of Integer codes. The constructor allocates the data object
 * but not the list, so codes stays null until assigned.
 */
package api.response;

import app.protocol.Envelope;
import mf.SerializedName;
import codec.StringDecoder;

import java.util.List;

public class IntListResponse extends Envelope<IntListResponse.IntListData> {
    public IntListResponse() {
        super();
        this.type = StringDecoder.decode(new byte[]{}, "");
        this.data = new IntListResponse.IntListData();
    }

    public static class IntListData {
        @SerializedName("")
        public List<Integer> codes;
    }
}
