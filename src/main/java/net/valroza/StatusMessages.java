/*
 * Holds three message strings, each decoded once by StringDecoder when the class loads.
 */
package net.valroza;

import codec.StringDecoder;

public class StatusMessages {
        public static final String MSG_RELOGIN_DELAY = StringDecoder.decode(new byte[]{}, "");
        public static final String MSG_CFC_MISMATCH = StringDecoder.decode(new byte[]{}, "");
        public static final String MSG_MUST_UPDATE = StringDecoder.decode(new byte[]{}, "");
}
