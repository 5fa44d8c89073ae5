package app.hpack;

import o.u_2;
import r.a_2;
import codec.StringDecoder;

public final class Header {
    public static final u_2 PSEUDO_PREFIX = u_2.ap(StringDecoder.decode(new byte[]{}, ""));
    public static final u_2 RESPONSE_STATUS = u_2.ap(StringDecoder.decode(new byte[]{}, ""));
    public static final u_2 TARGET_METHOD = u_2.ap(StringDecoder.decode(new byte[]{}, ""));
    public static final u_2 TARGET_PATH = u_2.ap(StringDecoder.decode(new byte[]{}, ""));
    public static final u_2 TARGET_SCHEME = u_2.ap(StringDecoder.decode(new byte[]{}, ""));
    public static final u_2 TARGET_AUTHORITY = u_2.ap(StringDecoder.decode(new byte[]{}, ""));
    public final u_2 name;
    final int hpackSize;
    public final u_2 value;

    public Header(u_2 name, u_2 value) {
        this.name = name;
        this.value = value;
        this.hpackSize = name.size() + 32 + value.size();
    }

    public Header(u_2 name, String value) {
        this(name, u_2.ap(value));
    }

    public Header(String name, String value) {
        this(u_2.ap(name), u_2.ap(value));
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
        return (((17 * 31) + this.name.hashCode()) * 31) + this.value.hashCode();
    }

    @Override
    public String toString() {
        return a_2.format(StringDecoder.decode(new byte[]{}, ""), this.name.utf8(), this.value.utf8());
    }
}
