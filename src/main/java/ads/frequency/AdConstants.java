/*
 * Holds two category string constants, each decoded once at class load through StringDecoder.
 */
package ads.frequency;

import codec.StringDecoder;

public class AdConstants {

    public static final String CATEGORY_MEDIATION = StringDecoder.decode(new byte[] {}, "");
    public static final String CATEGORY_MISC = StringDecoder.decode(new byte[] {}, "");

    public AdConstants() {
    }
}
