/*
 * Has the same shape as TextAttribute: a name and a string value written into a new JSONObject
 * under decoded keys.
 */
package app.payload;

import org.json.JSONException;
import org.json.JSONObject;

import codec.StringDecoder;

public class TextProperty extends JsonSerializable {

    String name;

    String value;

    public TextProperty(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public JSONObject toJson() {
        JSONObject prop = new JSONObject();
        // On JSONException the trace is printed and the object built so far is returned.
        try {
            prop.put(StringDecoder.decode(new byte[]{}, ""), this.name);
            prop.put(StringDecoder.decode(new byte[]{}, ""), this.value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return prop;
    }
}
