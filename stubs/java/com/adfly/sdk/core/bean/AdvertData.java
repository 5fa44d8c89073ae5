package com.adfly.sdk.core.bean;

/** Stand-in for the AdFly SDK's ad answer: type, sid and the ad object of its template. */
public class AdvertData {
    protected String type;
    protected String sid;
    protected transient Object adObject;

    public String getType() {
        return type;
    }

    public Object getAdObject() {
        return adObject;
    }

    public String getSid() {
        return sid;
    }
}
