package com.adfly.sdk.interactive;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the AdFly SDK's interactive (icon) ad view (the ad service is not rebuilt):
 * showing an ad sizes the view and fills it with a plain placeholder colour.
 */
public class InteractiveAdView extends View {

    public InteractiveAdView(Context context) {
        super(context);
    }

    public void showAd(int width, int height, boolean option, String placement) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = width;
            params.height = height;
            setLayoutParams(params);
        }
        setBackgroundColor(Color.rgb(33, 150, 243));
    }
}
