package com.applovin.mediation;

/**
 * Stand-in for AppLovin MAX's load/display error (the ad service is not rebuilt).
 */
public class MaxError {
    private final String info;

    public MaxError(String info) {
        this.info = info;
    }

    public String getAdLoadFailureInfo() {
        return info;
    }
}
