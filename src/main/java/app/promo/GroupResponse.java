package app.promo;

import app.protocol.Envelope;
import java.util.List;
import mf.a_2;

public class GroupResponse extends Envelope<GroupResponse.GroupBody> {
    public static class GroupBody {
        @a_2("")
        public int status; // 状态
        @a_2("")
        public List<EntryGroup> groups;
    }

    public static class EntryGroup {
        @a_2("")
        public int id; // id
        @a_2("")
        public SettingsResponse.Stamp stats; // 统计
        @a_2("")
        public List<NamedEntry> entries; // 条目
    }

    public static class NamedEntry {
        @a_2("")
        public String name; // 名
        @a_2("")
        public String code; // 码
        @a_2("")
        public String symbol;
    }
}
