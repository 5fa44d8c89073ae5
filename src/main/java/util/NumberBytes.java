/*
 * Converts ints and longs to and from fixed-size big-endian arrays, so fromInt(1) gives {0, 0, 0,
 * 1} and toInt reads that back as 1.
 */
package util;

import java.nio.ByteBuffer;

/** Big-endian conversion between numbers and their bytes, as ByteBuffer writes them. */
public class NumberBytes {

    public static byte[] fromInt(int value) {
        return ByteBuffer.allocate(4).putInt(value).array();
    }

    /**
     * Reads only the first four bytes; a shorter array throws BufferUnderflowException.
     */
    public static int toInt(byte[] bytes) {
        return ByteBuffer.wrap(bytes).getInt();
    }

    public static byte[] fromLong(long value) {
        return ByteBuffer.allocate(8).putLong(value).array();
    }

    public static long toLong(byte[] bytes) {
        return ByteBuffer.wrap(bytes).getLong();
    }
}
