/*
 * Lists the kinds of error an ad can hit when shown. Each kind carries a fixed readable message
 * that getMessage returns.
 */
package app.ads2;

public enum AdErrorType {
    GENERIC_SHOW_ERROR("Generic Error"), EXPIRED_AD_ERROR("Expired Ad Error");

    public final String message;

    AdErrorType(final String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
