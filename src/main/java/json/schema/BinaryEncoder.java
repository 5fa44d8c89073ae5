/*
 * Turns JSON text into a byte array using a schema in SchemaBuilder's form; BinaryDecoder reads
 * this layout back. encode parses the text, and validate walks the schema recursively to check
 * required fields and nested messages. encodeMessage then walks the data's keys and writes a
 * varint key, wire type OR tag shifted left three, followed by the value from encodeField. A
 * nested message is first encoded into its own ByteArrayWriter so that its byte length can be
 * written before its bytes. The schema is the only instance state; each call creates its own
 * writers.
 */
package json.schema;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import codec.StringDecoder;
import exceptions.SchemaException;
import util.StringCheck;

public class BinaryEncoder {

    /**
     * Keyed by root message name; must be set before encode, which calls isNull on it directly.
     */
    private JSONObject schema;

    public BinaryEncoder() {

    }

    public BinaryEncoder(JSONObject schema) {
        this.schema = schema;
    }

    public JSONObject getSchema() {
        return schema;
    }

    public void setSchema(JSONObject schema) {
        this.schema = schema;
    }

    /**
     * Throws SchemaException for blank arguments, an unknown root message or failed validation,
     * and JSONException when data is not a JSON object.
     */
    public byte[] encode(String rootMessage, String data) throws SchemaException, JSONException {

        if (StringCheck.isBlank(rootMessage) || StringCheck.isBlank(data)) {
            throw new SchemaException(StringDecoder.decode(new byte[] {}, "") + data
                    + StringDecoder.decode(new byte[] {}, "") + rootMessage);
        }
        if (schema.isNull(rootMessage)) {
            throw new SchemaException(StringDecoder.decode(new byte[] {}, "") + data
                    + StringDecoder.decode(new byte[] {}, "") + rootMessage);
        } else {
            JSONObject message = schema.getJSONObject(rootMessage);
            JSONObject json = new JSONObject(data);

            if (!this.validate(json, message)) {
                throw new SchemaException(StringDecoder.decode(new byte[] {}, "") + data
                        + StringDecoder.decode(new byte[] {}, "") + rootMessage);
            }

            ByteArrayWriter writer = new ByteArrayWriter();
            if (message != null) {
                encodeMessage(writer, message, json);
                return writer.toByteArray();
            }
            return null;
        }
    }

    /**
     * Returns false at the first absent REQUIRED field or at the first nested object that fails.
     * It recurses into object fields and into each element of arrays whose type names a
     * sub-message, and throws SchemaException if either argument is null.
     */
    private boolean validate(JSONObject data, JSONObject schema) throws SchemaException, JSONException {

        if (data == null || schema == null) {
            throw new SchemaException(StringDecoder.decode(new byte[] {}, "") + data
                    + StringDecoder.decode(new byte[] {}, "") + schema);
        }

        Iterator<String> iterator = schema.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            JSONObject value = schema.getJSONObject(key);
            // Only schema entries that have this key are checked; every other entry is skipped.
            if (!value.isNull(StringDecoder.decode(new byte[] {}, ""))) {                
                String label = value.getString(StringDecoder.decode(new byte[] {}, ""));
                String type = value.getString(StringDecoder.decode(new byte[] {}, ""));
                
                // If there is no nested-message table, an empty one is used, so no type counts as
                // a sub-message.
                JSONObject subMessage = schema.isNull(StringDecoder.decode(new byte[] {}, "")) ? new JSONObject() :
                        schema.getJSONObject(StringDecoder.decode(new byte[] {}, ""));
                
                JSONObject property = value.isNull(StringDecoder.decode(new byte[] {}, ""))
                        ? new JSONObject()
                        : value.getJSONObject(StringDecoder.decode(new byte[] {}, ""));
                
                // REQUIRED has no break: once the field is present, it falls through to the same
                // nested check as OPTIONAL.
                switch (FieldLabel.valueOf(label)) {
                case REQUIRED:
                    if (data.isNull(key)) {
                        return false;
                    }
                case OPTIONAL:
                    if (!data.isNull(key)) {
                        if (!data.isNull(key) && !subMessage.isNull(type)) {
                            if (!validate(data.getJSONObject(key), subMessage.getJSONObject(type))) {
                                return false;
                            }
                        }
                    }
                    break;
                case REPEATED:
                    if (!data.isNull(key) && !subMessage.isNull(type)) {
                        JSONArray array = data.getJSONArray(key);
                        for (int i = 0; i < array.length(); i++) {
                            // getJSONObject(i) throws JSONException when an element is not an
                            // object.
                            if (!validate(array.getJSONObject(i), subMessage.getJSONObject(type))) {
                                return false;
                            }
                        }
                    }
                    break;
                default:
                    break;
                }
            }
        }

        return true;
    }

    /**
     * Walks the data's keys, not the schema's, so fields are written in the JSON object's key
     * order. Every data key must have a schema entry, or getJSONObject throws.
     */
    private void encodeMessage(ByteArrayWriter writer, JSONObject schema, JSONObject data) throws JSONException {
        Iterator<String> iterator = data.keys();
        while (iterator.hasNext()) {
            String name = iterator.next();
            Object value = data.get(name);
            JSONObject messageSchema = schema.getJSONObject(name);
            String fieldLabelString = messageSchema.getString(StringDecoder.decode(new byte[] {}, ""));
            String type = messageSchema.getString(StringDecoder.decode(new byte[] {}, ""));
            int tag = messageSchema.getInt(StringDecoder.decode(new byte[] {}, ""));
            FieldLabel fieldLabel = FieldLabel.valueOf(fieldLabelString);

            switch (fieldLabel) {
            case REQUIRED:
                writer.writeVarint(makeKey(type, tag));
                encodeField(value, type, writer, schema);
                break;
            case OPTIONAL:
                // isNull is true for an explicit JSON null, so such an optional field writes no
                // key at all.
                if (!data.isNull(name)) {
                    writer.writeVarint(makeKey(type, tag));
                    encodeField(value, type, writer, schema);
                }
                break;
            case REPEATED:
                if (!data.isNull(name)) {
                    // The cast throws ClassCastException when a repeated field's value is not an
                    // array; an empty array writes nothing.
                    JSONArray arrayValue = (JSONArray) value;
                    if (arrayValue.length() > 0) {
                        encodeRepeated(arrayValue, messageSchema, writer, schema);
                    }
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Strings and bytes get a key before each element. Other types are packed: one key, a count
     * varint, then the values, so [7, 8] writes the key, 2, 7, 8.
     */
    private void encodeRepeated(JSONArray arrayValue, JSONObject messageSchema, ByteArrayWriter writer,
            JSONObject schema) throws JSONException {
        String type = messageSchema.getString(StringDecoder.decode(new byte[] {}, ""));
        int tag = messageSchema.getInt(StringDecoder.decode(new byte[] {}, ""));
        FieldType fieldType = FieldType.fromName(type);

        if (fieldType == FieldType.STRING || fieldType == FieldType.BYTES) {
            for (int i = 0; i < arrayValue.length(); i++) {
                writer.writeKey(makeKey(type, tag));
                encodeField(arrayValue.get(i), type, writer, schema);
            }
        } else {
            writer.writeKey(makeKey(type, tag));
            writer.writeVarint(arrayValue.length());
            for (int i = 0; i < arrayValue.length(); i++) {
                encodeField(arrayValue.get(i), type, writer, schema);
            }
        }
    }

    /**
     * Numbers are parsed from their toString form, so a JSON string "5" is accepted for an integer
     * field, while 5.5 makes parseInt throw NumberFormatException.
     */
    private void encodeField(Object value, String type, ByteArrayWriter writer, JSONObject schema)
            throws JSONException {
        FieldType fieldType = FieldType.fromName(StringDecoder.decode(new byte[] {}, "") + type);

        switch (fieldType) {
        case INT32:
            writer.writeVarint(Integer.parseInt(value.toString()));
            break;
        case UINT32:
        case SINT32:
            // decodeValue undoes this with zigzag decoding for both of these types.
            writer.writeZigZag(Integer.parseInt(value.toString()));
            break;
        case FLOAT:
            writer.writeFloat(Float.parseFloat(value.toString()));
            break;
        case DOUBLE:
            writer.writeDouble(Double.parseDouble(value.toString()));
            break;
        case STRING:
            // The length prefix counts encoded bytes, not chars, so multi-byte characters are
            // counted in full.
            byte[] stringBytes = value.toString().getBytes(SchemaBuilder.charset);
            writer.writeVarint(stringBytes.length);
            writer.writeBytes(stringBytes);
            break;
        default:
            JSONObject messages = schema.isNull(StringDecoder.decode(new byte[] {}, ""))
                    ? new JSONObject()
                    : schema.getJSONObject(StringDecoder.decode(new byte[] {}, ""));
            if (!messages.isNull(type)) {
                // The nested message is encoded into a separate writer so its length is known
                // before any of its bytes are written.
                ByteArrayWriter nestedWriter = new ByteArrayWriter();
                encodeMessage(nestedWriter, messages.getJSONObject(type), (JSONObject) value);
                byte[] nestedBytes = nestedWriter.toByteArray();
                writer.writeVarint(nestedBytes.length);
                writer.writeBytes(nestedBytes);
            }
            break;
        }
    }

    // Wire type in the low three bits, field tag above them.
    private int makeKey(String type, int tag) {
        FieldType fieldType = FieldType.fromName(StringDecoder.decode(new byte[] {}, "") + type);
        // For example, a type value of 2 with tag 3 gives 2 | 24 = 26; tags above 268435455 shift
        // into the sign bit.
        return fieldType.getValue() | (tag << 3);
    }

}
