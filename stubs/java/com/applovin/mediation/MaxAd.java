package com.applovin.mediation;

/**
 * Stand-in for AppLovin MAX's served ad (the ad service is not rebuilt): the facts of one served ad.
 */
public interface MaxAd {
    String getNetworkName();

    String getAdUnitId();

    double getRevenue();

    String getCreativeId();
}
