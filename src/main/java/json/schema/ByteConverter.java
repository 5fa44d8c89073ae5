/*
 * Static helpers that convert int and long values to and from byte arrays, each delegating to
 * util.NumberBytes. Each Alt variant calls the same NumberBytes method as its plain counterpart,
 * so the two give identical results; BinaryDecoder uses bytesToInt for its four-byte tag reads.
 */
package json.schema;

import util.NumberBytes;

public class ByteConverter {

    public static byte[] intToBytes(int value) {
        return NumberBytes.fromInt(value);
    }

    public static int bytesToInt(byte[] bytes) {
        return NumberBytes.toInt(bytes);
    }

    public static byte[] intToBytesAlt(int value) {
        return NumberBytes.fromInt(value);
    }

    public static int bytesToIntAlt(byte[] bytes) {
        return NumberBytes.toInt(bytes);
    }

    public static byte[] longToBytes(long value) {
        return NumberBytes.fromLong(value);
    }

    public static long bytesToLong(byte[] bytes) {
        return NumberBytes.toLong(bytes);
    }

    public static byte[] longToBytesAlt(long value) {
        return NumberBytes.fromLong(value);
    }

    public static long bytesToLongAlt(byte[] bytes) {
        return NumberBytes.toLong(bytes);
    }
}
