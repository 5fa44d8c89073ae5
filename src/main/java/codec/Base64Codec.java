/*
 * Static helpers: encode writes a single line because of NO_WRAP, and decode uses DEFAULT flags
 * unless the caller gives others.
 */
package codec;

import android.util.Base64;

/** Base64 text for bytes, over android.util.Base64. */
public class Base64Codec {

    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return decode(text, Base64.DEFAULT);
    }

    public static byte[] decode(String text, int flags) {
        return Base64.decode(text, flags);
    }
}
