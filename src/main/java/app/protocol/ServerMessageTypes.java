/*
 * Gathers message type strings as static final constants, each decoded once when the class loads
 * so callers share the same values instead of repeating literals. The constants fall into two sets
 * by their c2s and s2c name prefixes, listed alphabetically.
 */
package app.protocol;

import codec.StringDecoder;

public class ServerMessageTypes {
    /**
     * Only these three constants carry the c2s prefix. Those from s2cConsumeIapItem onward carry
     * s2c. Echo is the one name that also appears in ClientMessageTypes.
     */
    public static final String c2sCreateOrder = StringDecoder.decode(new byte[]{}, "");
    public static final String c2sGetOrder = StringDecoder.decode(new byte[]{}, "");
    public static final String c2sGetPMaxConfig = StringDecoder.decode(new byte[]{}, "");
    public static final String s2cConsumeIapItem = StringDecoder.decode(new byte[]{}, "");
    public static final String s2cCreateOrder = StringDecoder.decode(new byte[]{}, "");
    public static final String s2cEcho = StringDecoder.decode(new byte[]{}, "");
    public static final String s2cGetOrder = StringDecoder.decode(new byte[]{}, "");
    public static final String s2cGetPMaxConfig = StringDecoder.decode(new byte[]{}, "");
    public static final String s2cHeartbeat = StringDecoder.decode(new byte[]{}, "");
    public static final String s2cIapVerifyToken = StringDecoder.decode(new byte[]{}, "");
    public static final String s2cInfo = StringDecoder.decode(new byte[]{}, "");
    public static final String s2cPushGiftCardInfo = StringDecoder.decode(new byte[]{}, "");
    public static final String s2cRegLogin = StringDecoder.decode(new byte[]{}, "");
    public static final String s2cUpdateOrderState = StringDecoder.decode(new byte[]{}, "");
    public static final String s2cVerifyToken = StringDecoder.decode(new byte[]{}, "");
}
