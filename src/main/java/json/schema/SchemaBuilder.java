/*
 * Converts a hand-written schema definition into the lookup form that BinaryEncoder and
 * BinaryDecoder read. Its keys are space-separated clauses: "LABEL type name" mapped to a tag
 * number, or "MESSAGE name" mapped to a nested definition. Each field becomes a FieldDescriptor
 * JSON stored under its name. A tag table maps tag strings back to names, and nested messages are
 * built recursively into a message table. The table key strings and the charset are all set from
 * StringDecoder in the static initializer.
 */
package json.schema;

import java.nio.charset.Charset;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import codec.StringDecoder;

public class SchemaBuilder {

    /**
     * These initial values are replaced in the static block before any method can read them.
     */
    public static String messagesKey = "__messages";
    public static String tagsKey = "__tags";
    public static final String optionKey;
    public static final String tagKey;
    public static final String typeKey;
    public static final Charset charset;

    static {
        messagesKey = StringDecoder.decode(new byte[] {}, "");
        tagsKey = StringDecoder.decode(new byte[] {}, "");
        optionKey = StringDecoder.decode(new byte[] {}, "");
        tagKey = StringDecoder.decode(new byte[] {}, "");
        typeKey = StringDecoder.decode(new byte[] {}, "");
        charset = Charset.forName(StringDecoder.decode(new byte[] {}, ""));
    }
    
    /**
     * Each top-level entry is one root message definition, and the result keeps the same names,
     * which is how the encoder and decoder find rootMessage.
     */
    public static JSONObject buildSchemas(JSONObject schemaDefinitions) throws JSONException {
        JSONObject schemas = new JSONObject();
        Iterator<String> iterator = schemaDefinitions.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            schemas.put(key, buildSchema(schemaDefinitions.getJSONObject(key)));
        }
        return schemas;
    }

    public static JSONObject buildSchema(JSONObject schemaDefinition) throws JSONException {
        JSONObject schema = new JSONObject();
        JSONObject messages = new JSONObject();
        JSONObject tags = new JSONObject();
        Iterator<String> iterator = schemaDefinition.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = schemaDefinition.get(key);
            // For example, key "OPTIONAL T title" with value 2 gives label OPTIONAL, type T, name
            // title and tag 2.
            String[] keyClauses = key.split(" ");
            String clause = keyClauses[0];
            // valueOf throws IllegalArgumentException when the first clause is not a FieldLabel
            // constant, so every key must start with one.
            FieldLabel fieldLabel = FieldLabel.valueOf(clause);
            switch (fieldLabel) {
            case REQUIRED:
            case OPTIONAL:
            case REPEATED:
                String tagString = value.toString();
                // Throws NumberFormatException when a field's value is not an integer.
                int tag = Integer.parseInt(tagString);
                // A field with the wrong clause count, or with a tag already taken, is dropped
                // silently; the first key with a given tag, in keys() order, wins.
                if (keyClauses.length == 3 && tags.isNull(tagString)) {
                    String name = keyClauses[2];
                    String type = keyClauses[1];
                    FieldDescriptor descriptor = new FieldDescriptor(clause, type, tag);
                    String json = descriptor.toJson().toString();
                    // Parsing the string builds a new JSONObject for each field.
                    schema.put(name, new JSONObject(json));
                    tags.put(tagString, name);
                }
                break;

            case MESSAGE:
                if (keyClauses.length == 2) {
                    String name = keyClauses[1];
                    // The cast throws ClassCastException when a MESSAGE value is not an object.
                    JSONObject subSchema = buildSchema((JSONObject) value);
                    messages.put(name, subSchema);
                }
                break;
            default:
                break;
            }
        }
        // The tables are added after the loop, so a field whose name equals either key is
        // overwritten.
        schema.put(messagesKey, messages);
        schema.put(tagsKey, tags);
        return schema;
    }

}
