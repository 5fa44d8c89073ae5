/*
 * Models a grouped listing: the body has a status and a list of groups, and each group carries an
 * id, a stats record and named entries with a name, a code and a symbol.
 */
package app.promo;

import app.protocol.Envelope;
import java.util.List;
import mf.SerializedName;

public class GroupResponse extends Envelope<GroupResponse.GroupBody> {
    public static class GroupBody {
        @SerializedName("")
        public int status; // 状态
        @SerializedName("")
        public List<EntryGroup> groups;
    }

    public static class EntryGroup {
        @SerializedName("")
        public int id; // id
        @SerializedName("")
        public SettingsResponse.Stamp stats; // 统计
        @SerializedName("")
        public List<NamedEntry> entries; // 条目
    }

    public static class NamedEntry {
        @SerializedName("")
        public String name; // 名
        @SerializedName("")
        public String code; // 码
        @SerializedName("")
        public String symbol;
    }
}
