/*
 * Base class for payload values, each of which builds its own JSONObject in toJson.
 */
package app.payload;

import org.json.JSONObject;

public abstract class JsonSerializable {

    public abstract JSONObject toJson();

}
