/*
 * Holds one event's fields: source, type, id, name, locale, price and four optional strings.
 * toJson writes them into a new flat JSONObject. Each field is stored under a key that
 * StringDecoder.decode produces on every toJson call.
 */
package app.payload;

import org.json.JSONException;
import org.json.JSONObject;

import codec.StringDecoder;

public class EventRecord extends JsonSerializable {

    String sourceName;

    String type;

    String id;

    String name;

    String locale;

    double price;

    String extraOne;

    String extraTwo;

    String network;

    String extraThree;

    /**
     * This short constructor leaves extraOne, extraTwo, network and extraThree null.
     */
    public EventRecord(String sourceName, String type, String id, String name, String locale, double price) {
        this.sourceName = sourceName;
        this.type = type;
        this.id = id;
        this.name = name;
        this.locale = locale;
        this.price = price;
    }

    public EventRecord(String sourceName, String type, String id, String name, String locale, double price, String extraOne, String extraTwo, String network, String extraThree) {
        this.sourceName = sourceName;
        this.type = type;
        this.id = id;
        this.name = name;
        this.locale = locale;
        this.price = price;
        this.extraOne = extraOne;
        this.extraTwo = extraTwo;
        this.network = network;
        this.extraThree = extraThree;
    }

    @Override
    public JSONObject toJson() {
        JSONObject event = new JSONObject();
        // A JSONException stops the remaining puts, and the partly filled object is still returned
        // rather than null.
        try {
            event.put(StringDecoder.decode(new byte[]{}, ""), this.sourceName);
            event.put(StringDecoder.decode(new byte[]{}, ""), this.type);
            event.put(StringDecoder.decode(new byte[]{}, ""), this.id);
            event.put(StringDecoder.decode(new byte[]{}, ""), this.name);
            event.put(StringDecoder.decode(new byte[]{}, ""), this.locale);
            // put with a double throws JSONException for NaN or infinite values. For example, a
            // price of Double.NaN skips the four extra fields that follow.
            event.put(StringDecoder.decode(new byte[]{}, ""), this.price);
            event.put(StringDecoder.decode(new byte[]{}, ""), this.extraOne);
            event.put(StringDecoder.decode(new byte[]{}, ""), this.extraTwo);
            event.put(StringDecoder.decode(new byte[]{}, ""), this.network);
            event.put(StringDecoder.decode(new byte[]{}, ""), this.extraThree);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return event;
    }
}
