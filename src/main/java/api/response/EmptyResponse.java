/*
 * Response envelope whose payload has no fields. The constructor only sets the type and an empty
 * EmptyData object.
 */
package api.response;

import app.protocol.Envelope;
import codec.StringDecoder;

public class EmptyResponse extends Envelope<EmptyResponse.EmptyData> {
    public EmptyResponse() {
        super();
        this.type = StringDecoder.decode(new byte[]{}, "");
        this.data = new EmptyResponse.EmptyData();
    }

    public static class EmptyData {
    }
}
