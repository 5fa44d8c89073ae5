/*
 * Holds one message type string, decoded once when the class loads.
 */
package app.protocol;

import codec.StringDecoder;

public class ClientMessageTypes {
    public static final String c2sEcho = StringDecoder.decode(new byte[]{}, "");
}
