/*
 * Three constant keys, each decoded once at class load, named for a no-organic network, a network
 * and an attribution time.
 */
package app.store;

import codec.StringDecoder;

public class AdjustKeys {
    public static final String keyNoOrganicNetwork = StringDecoder.decode(new byte[]{}, "");
    public static final String keyNetwork = StringDecoder.decode(new byte[]{}, "");
    public static final String keyAttributionTime = StringDecoder.decode(new byte[]{}, "");
}
