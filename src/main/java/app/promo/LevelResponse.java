/*
 * Response whose payload lists levels, each pairing an integer id with an integer level.
 */
package app.promo;

import app.protocol.Envelope;
import java.util.List;
import mf.SerializedName;

public class LevelResponse extends Envelope<LevelResponse.LevelList> {
    public static class LevelList {
        @SerializedName("")
        public List<LevelItem> levels; // 等级
    }

    public static class LevelItem {
        @SerializedName("")
        public int id;    // ID
        @SerializedName("")
        public int level; // 等级
    }
}
