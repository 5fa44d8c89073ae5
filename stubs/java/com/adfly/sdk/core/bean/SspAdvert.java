package com.adfly.sdk.core.bean;

import com.adfly.sdk.core.bean.asset.RewardedVideo1AdObject;
import com.adfly.sdk.core.bean.asset.RewardedVideo2AdObject;
import com.adfly.sdk.core.bean.asset.RewardedVideo3AdObject;
import com.adfly.sdk.core.bean.asset.RewardedVideo4AdObject;
import com.adfly.sdk.core.bean.asset.RewardedVideoAdObject;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Stand-in for the AdFly SDK's SSP ad: read from JSON {type, sid, template 0-4, adObject}, the
 * template choosing the ad object's class.
 */
public class SspAdvert extends AdvertData {
    private static final Class<?>[] TEMPLATES = {RewardedVideoAdObject.class,
            RewardedVideo1AdObject.class, RewardedVideo2AdObject.class,
            RewardedVideo3AdObject.class, RewardedVideo4AdObject.class};

    public static SspAdvert fromJson(Gson gson, JsonObject json) {
        SspAdvert advert = gson.fromJson(json, SspAdvert.class);
        if (json.has("adObject")) {
            int template = json.has("template") ? json.get("template").getAsInt() : 0;
            advert.adObject = gson.fromJson(json.get("adObject"), TEMPLATES[template]);
        }
        return advert;
    }
}
