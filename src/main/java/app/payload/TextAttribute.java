/*
 * Writes a name and a string value into a new JSONObject under keys from StringDecoder.decode. On
 * JSONException the trace is printed and the partly built object is returned.
 */
package app.payload;

import org.json.JSONException;
import org.json.JSONObject;

import codec.StringDecoder;

public class TextAttribute extends JsonSerializable {

    String name;

    String value;

    public TextAttribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public JSONObject toJson() {
        JSONObject attr = new JSONObject();
        try {
            attr.put(StringDecoder.decode(new byte[]{}, ""), this.name);
            attr.put(StringDecoder.decode(new byte[]{}, ""), this.value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return attr;
    }
}
