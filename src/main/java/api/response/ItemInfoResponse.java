/*
 * Response envelope describing one item with an id, type, version name, version code and result
 * code. The constructor sets the inherited type from StringDecoder and an ItemInfoData whose
 * fields are all at their defaults, with resultCode 0.
 */
package api.response;

import app.protocol.Envelope;
import mf.SerializedName;
import codec.StringDecoder;

public class ItemInfoResponse extends Envelope<ItemInfoResponse.ItemInfoData> {
    public ItemInfoResponse() {
        super();
        this.type = StringDecoder.decode(new byte[]{}, "");
        this.data = new ItemInfoResponse.ItemInfoData();
    }

    public static class ItemInfoData {
        @SerializedName("")
        public int id;
        @SerializedName("")
        public String type;
        @SerializedName("")
        public String versionName;
        @SerializedName("")
        public int versionCode;
        @SerializedName("")
        public int resultCode = 0;
    }
}
