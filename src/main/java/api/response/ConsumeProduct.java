/*
 * Builds an empty consume envelope: its type comes from StringDecoder and a fresh Data is
 * attached, whose label starts as null.
 */
package api.response;

import app.protocol.Envelope;
import mf.SerializedName;
import codec.StringDecoder;

public class ConsumeProduct extends Envelope<ConsumeProduct.Data> {
    public ConsumeProduct() {
        super();
        this.type = StringDecoder.decode(new byte[]{}, "");
        this.data = new ConsumeProduct.Data();
    }

    public static class Data {
        @SerializedName("")
        public String label;
    }
}
