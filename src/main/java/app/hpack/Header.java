/*
 * Holds one header as a name/value pair of byte strings, plus six shared name constants built once
 * at class load. Each constructor funnels into the ByteString one, so the HPACK size is computed
 * in a single place. Equality and hashing use name and value only, so the derived size never
 * affects comparisons.
 */
package app.hpack;

import okio.ByteString;
import okhttp3.internal.Util;
import codec.StringDecoder;

public final class Header {
    public static final ByteString PSEUDO_PREFIX = ByteString.encodeUtf8(StringDecoder.decode(new byte[]{}, ""));
    public static final ByteString RESPONSE_STATUS = ByteString.encodeUtf8(StringDecoder.decode(new byte[]{}, ""));
    public static final ByteString TARGET_METHOD = ByteString.encodeUtf8(StringDecoder.decode(new byte[]{}, ""));
    public static final ByteString TARGET_PATH = ByteString.encodeUtf8(StringDecoder.decode(new byte[]{}, ""));
    public static final ByteString TARGET_SCHEME = ByteString.encodeUtf8(StringDecoder.decode(new byte[]{}, ""));
    public static final ByteString TARGET_AUTHORITY = ByteString.encodeUtf8(StringDecoder.decode(new byte[]{}, ""));
    public final ByteString name;
    final int hpackSize;
    public final ByteString value;

    public Header(ByteString name, ByteString value) {
        this.name = name;
        this.value = value;
        // The size is name bytes plus value bytes plus HPACK's fixed 32-byte entry overhead. For
        // example, a 5-byte name and a 3-byte value give 40. A null name or value throws
        // NullPointerException here.
        this.hpackSize = name.size() + 32 + value.size();
    }

    public Header(ByteString name, String value) {
        this(name, ByteString.encodeUtf8(value));
    }

    public Header(String name, String value) {
        this(ByteString.encodeUtf8(name), ByteString.encodeUtf8(value));
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof Header) {
            Header that = (Header) other;
            return this.name.equals(that.name) && this.value.equals(that.value);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The seed 17*31 is 527. The name hash is added, the sum is multiplied by 31, and the
        // value hash is added, which matches equals.
        return (((17 * 31) + this.name.hashCode()) * 31) + this.value.hashCode();
    }

    @Override
    public String toString() {
        return Util.format(StringDecoder.decode(new byte[]{}, ""), this.name.utf8(), this.value.utf8());
    }
}
