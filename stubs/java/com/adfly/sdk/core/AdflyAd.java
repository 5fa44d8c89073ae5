package com.adfly.sdk.core;

/** Stand-in for the AdFly SDK's ad handle given to listeners. */
public interface AdflyAd {
    String getUnitId();
}
