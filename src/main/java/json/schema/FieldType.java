/*
 * The three int types carry wire type 0, FLOAT 5 and DOUBLE 1. STRING, BYTES and MESSAGE all share
 * 2, so the wire type alone can't tell them apart.
 */
package json.schema;

/** A field's type; the value is the wire type written in the key's low three bits. */
public enum FieldType {
    INT32(0), UINT32(0), SINT32(0), FLOAT(5), DOUBLE(1), STRING(2), BYTES(2), MESSAGE(2);

    private final int value;

    FieldType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The type named by a schema word (any case); any other word names a message. */
    public static FieldType fromName(String name) {
        // "int32" and "Int32" both give INT32; "Player" falls through to MESSAGE.
        for (FieldType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return MESSAGE;
    }
}
