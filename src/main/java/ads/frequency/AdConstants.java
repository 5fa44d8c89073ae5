package ads.frequency;

import strings.StringDecoder;

public class AdConstants {

    public static final String CATEGORY_MEDIATION = StringDecoder.decode(new byte[] {}, "");
    public static final String CATEGORY_MISC = StringDecoder.decode(new byte[] {}, "");

    public AdConstants() {
    }
}
