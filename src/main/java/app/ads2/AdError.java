/*
 * Immutable pair of an error type and a message, both fixed at construction and read only through
 * getters; either may be null.
 */
package app.ads2;

public class AdError {

    private final AdErrorType type;
    private final String message;

    public AdError(final AdErrorType type, final String message) {
        this.type = type;
        this.message = message;
    }

    public AdErrorType getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
