/*
 * Response envelope carrying a list of strings. The constructor sets the inherited type and
 * allocates StringListData, but items stays null until assigned.
 */
package api.response;

import app.protocol.Envelope;
import mf.SerializedName;
import codec.StringDecoder;

import java.util.List;

public class StringListResponse extends Envelope<StringListResponse.StringListData> {
    public StringListResponse() {
        super();
        this.type = StringDecoder.decode(new byte[]{}, "");
        this.data = new StringListResponse.StringListData();
    }

    public static class StringListData {
        @SerializedName("")
        public List<String> items;
    }
}
