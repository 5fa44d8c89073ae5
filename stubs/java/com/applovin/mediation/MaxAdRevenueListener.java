package com.applovin.mediation;

/**
 * Stand-in for AppLovin MAX's impression-revenue listener (the ad service is not rebuilt).
 */
public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
