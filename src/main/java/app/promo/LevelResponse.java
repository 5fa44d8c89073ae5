package app.promo;

import app.protocol.Envelope;
import java.util.List;
import mf.a_2;

public class LevelResponse extends Envelope<LevelResponse.LevelList> {
    public static class LevelList {
        @a_2("")
        public List<LevelItem> levels; // 等级
    }

    public static class LevelItem {
        @a_2("")
        public int id;    // ID
        @a_2("")
        public int level; // 等级
    }
}
