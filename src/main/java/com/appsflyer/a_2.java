package com.appsflyer;

/**
 * An order not yet consumed: item id and order id.
 */
public class a_2 {

    public String id;

    public String orderId;
}
