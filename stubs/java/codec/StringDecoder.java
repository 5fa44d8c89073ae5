package codec;

/**
 * Stand-in for the app's hidden-string decoder. It decodes nothing: every call returns "".
 * The strings that the code hides stay hidden; the paths they stop are named in the README.
 */
public final class StringDecoder {

    private StringDecoder() {
    }

    public static String decode(byte[] bytes, String key) {
        return "";
    }
}
