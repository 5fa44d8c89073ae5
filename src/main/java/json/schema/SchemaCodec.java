/*
 * Pairs a BinaryEncoder with a BinaryDecoder, which may hold different schemas, and offers a
 * byte-array and a string form of each operation. The string forms map bytes to chars through
 * ISO-8859-1, which maps each of the 256 byte values to one char and back, so passing
 * encodeToString output to decodeString yields the original bytes. setSchemas or the two-argument
 * constructor must run first; otherwise the null codec fields cause a NullPointerException.
 */
package json.schema;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import exceptions.SchemaException;

public class SchemaCodec {
    
    private BinaryEncoder binaryEncoder;
    private BinaryDecoder binaryDecoder;
    
    public SchemaCodec() {
        
    }
    
    public SchemaCodec(BinaryEncoder binaryEncoder, BinaryDecoder binaryDecoder) {
        this.binaryEncoder = binaryEncoder;
        this.binaryDecoder = binaryDecoder;
    }
    
    /**
     * Creates whichever codec is missing, and otherwise only replaces the schema, keeping any
     * instance passed to the constructor.
     */
    public void setSchemas(JSONObject encoderSchema, JSONObject decoderSchema) {
        if (binaryEncoder == null) {
            binaryEncoder = new BinaryEncoder(encoderSchema);
        } else {
            binaryEncoder.setSchema(encoderSchema);
        }
        
        if (binaryDecoder == null) {
            binaryDecoder = new BinaryDecoder(decoderSchema);
        } else {
            binaryDecoder.setSchema(decoderSchema);
        }
    }
    
    public byte[] encode(String rootMessage, String data) throws SchemaException, JSONException {
        return binaryEncoder.encode(rootMessage, data);
    }
    
    public String encodeToString(String rootMessage, String data) throws SchemaException, JSONException {
        byte[] encodedData = binaryEncoder.encode(rootMessage, data);
        // Each byte becomes the char with the same value, 0 to 255, so no byte is lost.
        return new String(encodedData, StandardCharsets.ISO_8859_1);
    }
    
    public String decode(String rootMessage, byte[] encodedData) throws SchemaException, JSONException {
        return binaryDecoder.decode(rootMessage, encodedData);
    }
    
    public String decodeString(String rootMessage, String encodedData) throws SchemaException, JSONException {
        // Chars above 255 cannot be encoded in ISO-8859-1, so only strings from encodeToString or
        // built in the same way decode faithfully.
        byte[] encodedBytes = encodedData.getBytes(StandardCharsets.ISO_8859_1);
        return binaryDecoder.decode(rootMessage, encodedBytes);
    }
    
}
