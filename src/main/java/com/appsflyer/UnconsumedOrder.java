/*
 * A plain holder pairing an item id with an order id.
 */
package com.appsflyer;

/**
 * An order not yet consumed: item id and order id.
 */
public class UnconsumedOrder {

    public String id;

    public String orderId;
}
