/*
 * A plain mutable carrier holding a public key string and a public type string.
 */
package app.protocol;

public class Request {
    public String key;
    public String type;
}
