/*
 * Response envelope holding product price details: currency and price as strings, an integer
 * amount, a float score, type, title and version code. The constructor sets the inherited type and
 * a new ProductPriceData whose fields start at null or zero.
 */
package api.response;

import app.protocol.Envelope;
import mf.SerializedName;
import codec.StringDecoder;

public class ProductPriceResponse extends Envelope<ProductPriceResponse.ProductPriceData> {
    public ProductPriceResponse() {
        super();
        this.type = StringDecoder.decode(new byte[]{}, "");
        this.data = new ProductPriceResponse.ProductPriceData();
    }

    public static class ProductPriceData {
        @SerializedName("")
        public String currency;
        @SerializedName("")
        public String price;
        @SerializedName("")
        public int priceAmount;
        /**
         * Declared as Object, so readers must check its runtime type before casting it.
         */
        @SerializedName("")
        public Object extra;
        @SerializedName("")
        public float score;
        @SerializedName("")
        public String type;
        @SerializedName("")
        public String title;
        @SerializedName("")
        public int versionCode;
    }
}
