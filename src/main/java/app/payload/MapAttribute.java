/*
 * Writes a name and, when a map is given, a nested object built from the map's entries. Each value
 * passes through JSONObject.wrap, so collections, arrays and maps become JSON types.
 */
package app.payload;

import java.util.Map;

import org.json.JSONObject;

import codec.StringDecoder;

public  class MapAttribute extends JsonSerializable {

    String name;

    Map<String, Object> attributes = null;

    public MapAttribute(String name, Map<String, Object> attributes) {
        this.name = name;
        this.attributes = attributes;
    }

    @Override
    public JSONObject toJson() {
        JSONObject attr = new JSONObject();
        try {
            attr.put(StringDecoder.decode(new byte[]{}, ""), this.name);
            if (this.attributes != null) {
                JSONObject props = new JSONObject();
                for (Map.Entry<String, Object> entry: this.attributes.entrySet()) {
                    // Each entry has its own try, so one bad entry is skipped while the rest are
                    // still copied.
                    try {
                        // A null key or a non-finite number makes put throw, and the inner catch
                        // skips just that entry.
                        props.put(entry.getKey(), JSONObject.wrap(entry.getValue()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The nested object is attached after the loop, so an empty map still yields an
                // empty nested object.
                attr.put(StringDecoder.decode(new byte[]{}, ""), props);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return attr;
    }
}
