/*
 * A plain holder with two public fields and no logic.
 */
package com.appsflyer;

/**
 * An owned item: id and expiry time in ms (Ej).
 */
public class OwnedItem {

    public String id;

    public long Ej;
}
