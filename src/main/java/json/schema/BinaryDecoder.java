/*
 * Turns a byte array back into JSON text by walking a schema object in the form SchemaBuilder
 * produces. decode wraps the bytes in a ByteBuffer and resets the shared offset, then
 * decodeMessage loops: it reads a varint key, maps the key's tag to a field name, and dispatches
 * on the field's label to decodeValue or decodeRepeated. Nested messages recurse into
 * decodeMessage with an absolute end bound, so the buffer position and the offset must stay in
 * step; each consuming read advances both. The buffer and offset are instance fields, so one
 * decoder cannot run two decodes at the same time.
 */
package json.schema;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import codec.StringDecoder;
import exceptions.SchemaException;
import util.StringCheck;

public class BinaryDecoder {

    /**
     * Schema for all root messages, keyed by root message name; decode looks rootMessage up in it.
     */
    private JSONObject schema;
    /**
     * Holds the bytes of the current decode; replaced on every decode call.
     */
    private ByteBuffer buffer;
    /**
     * Count of bytes consumed, kept equal to the buffer's position so that absolute reads and end
     * bounds agree with relative reads.
     */
    private int offset;

    public BinaryDecoder() {

    }

    public BinaryDecoder(JSONObject schema) {
        this.schema = schema;
    }

    public JSONObject getSchema() {
        return schema;
    }

    public void setSchema(JSONObject schema) {
        this.schema = schema;
    }

    /**
     * Throws SchemaException for a blank rootMessage or null data, and returns null when no schema
     * has been set.
     */
    public String decode(String rootMessage, byte[] encodedData) throws SchemaException, JSONException {
        if (StringCheck.isBlank(rootMessage) || encodedData == null) {
            throw new SchemaException(StringDecoder.decode(new byte[] {}, "") + rootMessage);
        } else {
            buffer = ByteBuffer.wrap(encodedData);
            offset = 0;

            if (schema != null) {
                // Throws JSONException when the schema has no entry for rootMessage.
                JSONObject rootSchema = schema.getJSONObject(rootMessage);
                JSONObject decodedJson = new JSONObject();
                // The full array length is the end bound, so fields are decoded until every byte
                // is consumed.
                decodeMessage(decodedJson, rootSchema, encodedData.length);
                return decodedJson.toString();
            }
        }
        return null;
    }

    /**
     * The length argument is an absolute buffer position, not a byte count: for a nested message
     * whose length prefix 5 is read with the offset at 10, the bound is 15. Returns the same
     * target it filled.
     */
    private JSONObject decodeMessage(JSONObject target, JSONObject schema, int length) throws JSONException {
        while (offset < length) {
            JSONObject key = readKey();
            JSONObject messages = schema.getJSONObject(StringDecoder.decode(new byte[] {}, ""));
            // The tag becomes a string because the lookup table maps tag strings to field names.
            String tag = "" + key.getInt(StringDecoder.decode(new byte[] {}, ""));
            key.getInt(StringDecoder.decode(new byte[] {}, ""));
            String name = messages.getString(tag);
            JSONObject messageDef = schema.getJSONObject(name);
            String fieldLabelString = messageDef.getString(StringDecoder.decode(new byte[] {}, ""));
            String type = messageDef.getString(StringDecoder.decode(new byte[] {}, ""));
            // valueOf throws IllegalArgumentException for a label that is not a FieldLabel
            // constant.
            FieldLabel fieldLabel = FieldLabel.valueOf(fieldLabelString);

            switch (fieldLabel) {
            case REQUIRED:
            case OPTIONAL:
                // If the same field appears twice, put replaces the earlier value with the later
                // one.
                target.put(name, decodeValue(type, schema));
                break;
            case REPEATED:
                // The array is created on the first occurrence, so later occurrences of the same
                // field append to it.
                if (target.isNull(name)) {
                    target.put(name, new JSONArray());
                }
                decodeRepeated(target.getJSONArray(name), type, schema);
                break;
            }
        }
        return target;
    }

    /**
     * Peeks four bytes as a tag without moving the offset and reports whether the tag table has no
     * entry for it.
     */
    private boolean isFieldAbsent() throws JSONException {
        JSONObject messages = schema.getJSONObject(StringDecoder.decode(new byte[] {}, ""));
        JSONObject tag = peekTag();
        return messages.isNull("" + tag.getInt(StringDecoder.decode(new byte[] {}, "")));
    }

    // Splits a varint key into its wire type (low three bits) and field tag.
    private JSONObject readKey() throws JSONException {
        // For example, key 18 gives wire type 18 & 7 = 2 and tag 18 >> 3 = 2.
        int key = readVarint();
        JSONObject result = new JSONObject();
        result.put(StringDecoder.decode(new byte[] {}, ""), key & 0x7);
        result.put(StringDecoder.decode(new byte[] {}, ""), key >> 3);
        return result;
    }

    /**
     * Consumes a fixed four-byte int through ByteConverter and splits it the same way readKey
     * splits a varint.
     */
    private JSONObject readTag() throws JSONException {
        byte[] tagBytes = readFourBytes(false);
        int tag = ByteConverter.bytesToInt(tagBytes);
        JSONObject result = new JSONObject();
        result.put(StringDecoder.decode(new byte[] {}, ""), tag & 0x7);
        result.put(StringDecoder.decode(new byte[] {}, ""), tag >> 3);
        return result;
    }

    /**
     * Same split as readTag, but the offset and buffer position stay where they were.
     */
    private JSONObject peekTag() throws JSONException {
        byte[] tagBytes = peekFourBytes();
        int tag = ByteConverter.bytesToInt(tagBytes);
        JSONObject result = new JSONObject();
        result.put(StringDecoder.decode(new byte[] {}, ""), tag & 0x7);
        result.put(StringDecoder.decode(new byte[] {}, ""), tag >> 3);
        return result;
    }

    /**
     * A type that FieldType handles as a nested message reads a length prefix and decodes that
     * many bytes; if the type is not in the message table, it returns null and consumes nothing.
     */
    private Object decodeValue(String type, JSONObject schema) throws JSONException {
        FieldType fieldType = FieldType.fromName(StringDecoder.decode(new byte[] {}, "") + type);

        switch (fieldType) {
        case INT32:
            return readVarint();
        case UINT32:
        case SINT32:
            int zigZag = readVarint();
            // Zigzag decoding: 3 gives 1 ^ -1 = -2, and 4 gives 2 ^ 0 = 2.
            return (zigZag >>> 1) ^ -(zigZag & 1);
        case FLOAT:
            // getFloat moves the buffer position by four itself, and offset is advanced to match;
            // the bytes are read big-endian, the ByteBuffer default.
            float floatValue = buffer.getFloat();
            offset += 4;
            return floatValue;
        case DOUBLE:
            double doubleValue = buffer.getDouble();
            offset += 8;
            return doubleValue;
        case STRING:
            int length = readVarint();
            byte[] strBytes = new byte[length];
            // Throws BufferUnderflowException if fewer than length bytes remain.
            buffer.get(strBytes, 0, length);
            offset += length;
            // Must be the same charset the encoder used for the byte count to match the text.
            return new String(strBytes, SchemaBuilder.charset);
        default:
            JSONObject messages = schema.isNull(StringDecoder.decode(new byte[] {}, ""))
                    ? new JSONObject()
                    : schema.getJSONObject(StringDecoder.decode(new byte[] {}, ""));
            if (!messages.isNull(type)) {
                JSONObject messageDef = messages.getJSONObject(type);
                int messageLength = readVarint();
                JSONObject nestedObject = new JSONObject();
                // The end bound is absolute: the offset after the length prefix plus the message
                // length.
                decodeMessage(nestedObject, messageDef, offset + messageLength);
                return nestedObject;
            } else {
                return null;
            }
        }
    }

    /**
     * Strings and bytes carry one value per key, so each key adds one element; other types carry a
     * count varint followed by that many values.
     */
    private void decodeRepeated(JSONArray target, String type, JSONObject schema) throws JSONException {
        FieldType fieldType = FieldType.fromName(type);

        if (fieldType == FieldType.STRING || fieldType == FieldType.BYTES) {
            target.put(decodeValue(type, schema));
        } else {
            int size = readVarint();

            for (int i = 0; i < size; i++) {
                target.put(decodeValue(type, schema));
            }
        }
    }

    private byte readByte() {
        byte b = buffer.get();
        offset++;
        return b;
    }

    // Reads a varint: seven bits a byte, low group first, high bit set while more follow.
    private int readVarint() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            byte b = readByte();
            value |= (b & 0x7f) << shift;
            if (b >= 0) {
                return value;
            }
        }
    }

    // Reads four bytes at the current offset; the offset only advances when not peeking.
    private byte[] readFourBytes(boolean justPeek) {
        ByteBuffer fourBytes = ByteBuffer.allocate(4);
        // getInt(offset) is an absolute read that leaves the position alone, so the position is
        // set explicitly after the offset advances.
        fourBytes.putInt(buffer.getInt(offset));
        if (!justPeek) {
            offset += 4;
            ((Buffer) buffer).position(offset);
        }
        ((Buffer) fourBytes).flip();
        // flip does not change what array() returns: the four big-endian bytes of the int.
        return fourBytes.array();
    }

    private byte[] peekFourBytes() {
        return readFourBytes(true);
    }

}
