/*
 * Error response whose Envelope payload holds only a message string.
 */
package app.promo;

import app.protocol.Envelope;
import mf.SerializedName;

public class ErrorResponse extends Envelope<ErrorResponse.ErrorDetail> {
    public static class ErrorDetail {
        @SerializedName("")
        public String message;
    }
}
