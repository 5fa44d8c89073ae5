/*
 * An envelope with an untyped payload and an extra rawJson string field.
 */
package app.protocol;

public class ReplyMessage extends Envelope<Object> {
    public String rawJson;
}
