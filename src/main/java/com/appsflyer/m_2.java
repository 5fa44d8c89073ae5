package com.appsflyer;

/**
 * An owned item: id and expiry time in ms (Ej).
 */
public class m_2 {

    public String id;

    public long Ej;
}
