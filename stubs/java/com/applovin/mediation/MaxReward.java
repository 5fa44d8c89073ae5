package com.applovin.mediation;

/**
 * Stand-in for AppLovin MAX's reward of a watched rewarded ad (the ad service is not rebuilt).
 */
public class MaxReward {
}
