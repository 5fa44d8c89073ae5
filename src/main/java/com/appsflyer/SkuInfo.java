/*
 * A plain holder of four public String fields and no logic.
 */
package com.appsflyer;

/**
 * A product shown to the game: SKU id, price (DK), title (DL) and type.
 */
public class SkuInfo {

    public String id;

    public String DK;

    public String DL;

    public String type;
}
