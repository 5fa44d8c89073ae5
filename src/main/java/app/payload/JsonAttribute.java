/*
 * Writes a name and an optional nested JSONObject into a new JSONObject; the nested object is
 * added only when present.
 */
package app.payload;

import org.json.JSONObject;

import codec.StringDecoder;

public class JsonAttribute extends JsonSerializable {

    String name;

    JSONObject payload = null;

    public JsonAttribute(String name, JSONObject payload) {
        this.name = name;
        this.payload = payload;
    }

    @Override
    public JSONObject toJson() {
        JSONObject attr = new JSONObject();
        try {
            attr.put(StringDecoder.decode(new byte[]{}, ""), this.name);
            // A null payload leaves the nested entry out entirely.
            if (this.payload != null) {
                attr.put(StringDecoder.decode(new byte[]{}, ""), this.payload);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return attr;
    }

}
