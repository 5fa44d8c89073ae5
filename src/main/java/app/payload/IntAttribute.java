/*
 * Pairs a text with an integer and writes both into a new JSONObject, using keys from
 * StringDecoder.decode.
 */
package app.payload;

import org.json.JSONException;
import org.json.JSONObject;

import codec.StringDecoder;

public class IntAttribute extends JsonSerializable {

    String text;

    int number;

    public IntAttribute(String text, int number) {
        this.text = text;
        this.number = number;
    }

    @Override
    public JSONObject toJson() {
        JSONObject attr = new JSONObject();
        // On JSONException the stack trace is printed and whatever was already put is returned.
        try {
            attr.put(StringDecoder.decode(new byte[]{}, ""), this.text);
            attr.put(StringDecoder.decode(new byte[]{}, ""), this.number);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return attr;
    }

}
