package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

/**
 * Stand-in for AppLovin MAX's banner view (the ad service is not rebuilt). Callbacks come on
 * the main thread: a load with a unit id and a connected network fills, and a filled banner
 * that sits in a layout is displayed and pays its (zero) revenue; starting the refresh while
 * in a layout loads anew.
 * A tap on the view is a click on the shown ad.
 */
public class MaxAdView extends View {
    private final String adUnitId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd ad;
    private final Runnable load = new Runnable() {
        @Override
        public void run() {
            String failure = FullscreenAd.loadFailure(adUnitId, getContext());
            if (failure != null) {
                if (listener != null) listener.onAdLoadFailed(adUnitId, new MaxError(failure));
                return;
            }
            ad = new ServedAd(adUnitId);
            if (listener != null) listener.onAdLoaded(ad);
            if (getParent() == null) return;
            if (listener != null) listener.onAdDisplayed(ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        }
    };

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ad != null && listener != null) listener.onAdClicked(ad);
            }
        });
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        handler.post(load);
    }

    /**
     * Posts one load, and only when attached, where MAX resumes refreshing the banner on a timer.
     */
    public void startAutoRefresh() {
        if (getParent() != null) handler.post(load);
    }

    public void stopAutoRefresh() {
        handler.removeCallbacks(load);
    }
}
