/*
 * Accumulates bytes in memory; callers write keys and values in order, then read the whole buffer
 * with toByteArray.
 */
package json.schema;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/** Collects encoded fields: varints (7 bits a byte, low group first), zigzag varints, big-endian floats and doubles. */
public class ByteArrayWriter {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public void writeVarint(int value) {
        // For example, 300 writes 0xAC then 0x02. A negative value has its top bit set and takes
        // five bytes, since >>> shifts in zeros.
        while ((value & ~0x7f) != 0) {
            out.write((value & 0x7f) | 0x80);
            value >>>= 7;
        }
        out.write(value);
    }

    public void writeKey(int key) {
        writeVarint(key);
    }

    public void writeZigZag(int value) {
        // Zigzag maps 0, -1, 1, -2 to 0, 1, 2, 3, so small negatives stay short.
        writeVarint((value << 1) ^ (value >> 31));
    }

    public void writeFloat(float value) {
        writeBytes(ByteBuffer.allocate(4).putFloat(value).array());
    }

    public void writeDouble(double value) {
        writeBytes(ByteBuffer.allocate(8).putDouble(value).array());
    }

    public void writeBytes(byte[] bytes) {
        out.write(bytes, 0, bytes.length);
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }
}
