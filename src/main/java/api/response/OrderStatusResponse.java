/*
 * Response envelope carrying four strings about a purchase: product id, purchase token, order id
 * and package name. The constructor sets the inherited type from StringDecoder and a data object
 * whose four strings start null.
 */
package api.response;

import app.protocol.Envelope;
import mf.SerializedName;
import codec.StringDecoder;

public class OrderStatusResponse extends Envelope<OrderStatusResponse.OrderStatusData> {
    public OrderStatusResponse() {
        super();
        this.type = StringDecoder.decode(new byte[]{}, "");
        this.data = new OrderStatusResponse.OrderStatusData();
    }

    public static class OrderStatusData {
        @SerializedName("")
        public String productId;
        @SerializedName("")
        public String purchaseToken;
        @SerializedName("")
        public String orderId;
        @SerializedName("")
        public String packageName;
    }
}
