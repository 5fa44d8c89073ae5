/*
 * Gathers route and notification strings as static final constants, each decoded once at class
 * load. The handler routes come first, then the notification and response strings.
 */
package app.route;

import codec.StringDecoder;

public class Routes {
    public static final String connHandlerLogin = StringDecoder.decode(new byte[]{}, "");
    public static final String connHandlerTest = StringDecoder.decode(new byte[]{}, "");
    public static final String userHandlerExchangeList = StringDecoder.decode(new byte[]{}, "");
    public static final String userHandlerExchangeOrder = StringDecoder.decode(new byte[]{}, "");
    public static final String userHandlerGoodsList = StringDecoder.decode(new byte[]{}, "");

    /**
     * The notify and response prefixes are kept beside the routes they go with. Nothing here joins
     * a prefix to another constant.
     */
    public static final String notifyPrefix = StringDecoder.decode(new byte[]{}, "");
    public static final String notifyUpdateUserExchange = StringDecoder.decode(new byte[]{}, "");
    public static final String notifyUpdateUserInfo = StringDecoder.decode(new byte[]{}, "");
    public static final String responsePrefix = StringDecoder.decode(new byte[]{}, "");
}
