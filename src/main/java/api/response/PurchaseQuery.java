/*
 * Envelope carrying a purchase's product id, purchase token and package name, the fields of
 * OrderStatusResponse without the order id. The constructor sets the type and a data object whose
 * strings start null.
 */
package api.response;

import app.protocol.Envelope;
import mf.SerializedName;
import codec.StringDecoder;

public class PurchaseQuery extends Envelope<PurchaseQuery.PurchaseQueryData> {
    public PurchaseQuery() {
        super();
        this.type = StringDecoder.decode(new byte[]{}, "");
        this.data = new PurchaseQuery.PurchaseQueryData();
    }

    public static class PurchaseQueryData {
        @SerializedName("")
        public String productId;
        @SerializedName("")
        public String purchaseToken;
        @SerializedName("")
        public String packageName;
    }
}
