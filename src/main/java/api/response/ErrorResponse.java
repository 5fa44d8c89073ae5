/*
 * Response envelope carrying a single message string. A new instance has its type set from
 * StringDecoder and a data object whose message is null.
 */
package api.response;

import app.protocol.Envelope;
import mf.SerializedName;
import codec.StringDecoder;

public class ErrorResponse extends Envelope<ErrorResponse.ErrorResponseData> {
    public ErrorResponse() {
        super();
        this.type = StringDecoder.decode(new byte[]{}, "");
        this.data = new ErrorResponse.ErrorResponseData();
    }

    public static class ErrorResponseData {
        @SerializedName("")
        public String message;
    }
}
