package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;

/**
 * Stand-in for an ad that AppLovin MAX serves (the ad service is not rebuilt): no network
 * is asked, so the ad comes from MAX itself, earns nothing and names no creative.
 */
class ServedAd implements MaxAd {
    private final String adUnitId;

    ServedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    public String getNetworkName() {
        return "AppLovin";
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public double getRevenue() {
        return 0;
    }

    @Override
    public String getCreativeId() {
        return null;
    }
}
