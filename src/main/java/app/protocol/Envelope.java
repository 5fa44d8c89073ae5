/*
 * A generic wrapper carrying a typed payload with type and version strings.
 */
package app.protocol;

import mf.SerializedName;

public class Envelope<T> {
    @SerializedName("")
    public T data;
    @SerializedName("")
    public String type;
    @SerializedName("")
    public String version;
}
