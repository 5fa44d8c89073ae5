/*
 * Response envelope carrying a list of ItemEntry records, each holding an id, type and version
 * name. The constructor allocates ItemListData but not its list, so items is null until a caller
 * assigns it.
 */
package api.response;

import app.protocol.Envelope;
import mf.SerializedName;
import codec.StringDecoder;

import java.util.List;

public class ItemListResponse extends Envelope<ItemListResponse.ItemListData> {
    public ItemListResponse() {
        super();
        this.type = StringDecoder.decode(new byte[]{}, "");
        this.data = new ItemListResponse.ItemListData();
    }

    public static class ItemEntry {
        @SerializedName("")
        public int id;
        @SerializedName("")
        public String type;
        @SerializedName("")
        public String versionName;
    }

    public static class ItemListData {
        @SerializedName("")
        public List<ItemEntry> items;
    }
}
