/*
 * Tests the schema-driven binary codec. SchemaBuilder builds schemas, SchemaCodec drives a
 * BinaryEncoder and a BinaryDecoder, and ByteArrayWriter produces the wire bytes the decoder
 * reads. The tests check what stops a schema from being built and used. They also check that the
 * writer and decoder agree value by value, that the string form carries arbitrary bytes unchanged,
 * and that blank or unknown input raises SchemaException.
 */
package json.schema;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.nio.charset.IllegalCharsetNameException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import exceptions.SchemaException;

public class SchemaCodecTest {

    // The hidden charset name stops SchemaBuilder at class load; past it, the hidden descriptor keys stop both sides.
    @Test
    public void schemaJobStopsAtHiddenCharsetAndKeys() throws Exception {
        try {
            SchemaBuilder.buildSchemas(new JSONObject("{\"Msg\":{\"REQUIRED int32 id\":1}}"));
            fail();
        } catch (ExceptionInInitializerError e) {
            assertTrue(e.getCause() instanceof IllegalCharsetNameException);
        }
        // What buildSchema makes of that definition: the descriptor keeps only its tag; messages and tags share one key.
        JSONObject msg = new JSONObject().put("id", new FieldDescriptor("REQUIRED", "int32", 1).toJson())
                .put("", new JSONObject().put("1", "id"));
        JSONObject schemas = new JSONObject().put("Msg", msg);
        SchemaCodec codec = new SchemaCodec();
        // Both setSchemas arguments are given the same schema object.
        codec.setSchemas(schemas, schemas);
        try {
            codec.encode("Msg", "{\"id\":5}");
            fail();
        } catch (JSONException expected) {
        }
        try {
            codec.decode("Msg", new byte[] {0x08, 0x05});
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().endsWith("FieldLabel.1"));
        }
    }

    // decode() reaches these branches only through the hidden descriptor keys, so decodeValue is called directly:
    // varints past one byte, negative int32, zigzag, and fields after a float or double.
    @Test
    public void decoderReadsWhatTheWriterWrites() throws Exception {
        ByteArrayWriter writer = new ByteArrayWriter();
        writer.writeFloat(1.5f);
        writer.writeVarint(300);
        writer.writeDouble(-2.25);
        writer.writeZigZag(-3);
        writer.writeVarint(-1);
        byte[] bytes = writer.toByteArray();
        // A float takes 4 bytes and 300 takes 2 varint bytes because it exceeds 127. A double
        // takes 8 bytes. Zigzag maps -3 to 5, which fits in one byte, and -1 as a plain varint
        // takes 5 bytes. That gives 20 in all.
        assertEquals(4 + 2 + 8 + 1 + 5, bytes.length);

        BinaryDecoder decoder = new BinaryDecoder();
        // decode of the whole message returns null here, but it leaves the bytes in the decoder.
        // Each decodeValue call below then reads the next value from them in the order they were
        // written.
        assertNull(decoder.decode("Msg", bytes));
        Method decodeValue = BinaryDecoder.class.getDeclaredMethod("decodeValue", String.class, JSONObject.class);
        decodeValue.setAccessible(true);
        List<Object> values = new ArrayList<>();
        for (String type : new String[] {"float", "int32", "double", "sint32", "int32", "Unknown"}) {
            values.add(decodeValue.invoke(decoder, type, new JSONObject()));
        }
        // The five-byte varint reads back as the int32 -1. The unknown type name yields null.
        assertEquals(Arrays.asList(1.5f, 300, -2.25, -3, -1, null), values);
    }

    // The string form carries any byte: a message that is not valid text comes back unchanged.
    @Test
    public void stringFormKeepsEveryByte() throws Exception {
        byte[] message = {0x08, (byte) 0x96, 0x01, (byte) 0xff};
        List<byte[]> decoded = new ArrayList<>();
        // A fake encoder and decoder isolate the string form. encodeToString has to turn the fixed
        // bytes into a string that decodeString turns back into the same bytes.
        SchemaCodec codec = new SchemaCodec(new BinaryEncoder() {
            @Override
            public byte[] encode(String rootMessage, String data) {
                return message;
            }
        }, new BinaryDecoder() {
            @Override
            public String decode(String rootMessage, byte[] encodedData) {
                decoded.add(encodedData);
                return null;
            }
        });
        codec.decodeString("Msg", codec.encodeToString("Msg", "{}"));
        assertArrayEquals(message, decoded.get(0));
    }

    @Test
    public void blankOrUnknownInputIsASchemaError() throws Exception {
        SchemaCodec codec = new SchemaCodec();
        codec.setSchemas(new JSONObject(), new JSONObject());
        // Each case must throw SchemaException: a blank message name, empty data, and a message
        // name missing from the empty schemas.
        String[][] encodes = {{" ", "{}"}, {"Msg", ""}, {"Msg", "{}"}};
        for (String[] input : encodes) {
            try {
                codec.encode(input[0], input[1]);
                fail(Arrays.toString(input));
            } catch (SchemaException expected) {
            }
        }
        // Null data and an empty message name each throw SchemaException on decode.
        for (byte[] data : new byte[][] {null, {0x08}}) {
            try {
                codec.decode(data == null ? "Msg" : "", data);
                fail();
            } catch (SchemaException expected) {
            }
        }
    }
}
