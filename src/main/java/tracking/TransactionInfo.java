/*
 * Plain data holder of two public, mutable strings, sessionTag and sku, with no behavior.
 */
package tracking;

/**
 * A purchase as the billing layer notes it: account id and SKU.
 */
public class TransactionInfo {

    public String sessionTag;

    public String sku;
}
