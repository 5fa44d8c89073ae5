package com.applovin.mediation.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

/**
 * Shared part of the AppLovin MAX full-screen ad stand-ins (the ad service is not rebuilt).
 * Callbacks come on the main thread: a load with a unit id and a connected network fills, a
 * show displays the loaded ad once and pays its (zero) revenue. What the user does on the
 * shown ad is played by {@link #click()} and {@link #close()}.
 */
abstract class FullscreenAd {
    private final String adUnitId;
    private final Context context;
    final Handler handler = new Handler(Looper.getMainLooper());
    private MaxAdRevenueListener revenueListener;
    private MaxAd loaded;
    private MaxAd showing;

    FullscreenAd(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
        this.context = context.getApplicationContext();
    }

    /** The reason a load fails, or null when it can fill. */
    static String loadFailure(String adUnitId, Context context) {
        if (TextUtils.isEmpty(adUnitId)) return "no ad unit id";
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        return network != null && network.isConnected() ? null : "no network";
    }

    abstract MaxAdListener listener();

    void started(MaxAd ad) {
    }

    void finished(MaxAd ad) {
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * Fills from the unit id and connectivity alone and asks no ad server, where MAX requests an
     * ad over the network and can also fail for lack of fill.
     */
    public void loadAd() {
        handler.post(() -> {
            MaxAdListener listener = listener();
            String failure = loadFailure(adUnitId, context);
            if (failure != null) {
                if (listener != null) listener.onAdLoadFailed(adUnitId, new MaxError(failure));
                return;
            }
            loaded = new ServedAd(adUnitId);
            if (listener != null) listener.onAdLoaded(loaded);
        });
    }

    public boolean isReady() {
        return loaded != null;
    }

    public void showAd() {
        showAd(null);
    }

    /**
     * The placement is ignored here, while MAX passes it on to the shown ad.
     */
    public void showAd(String placement) {
        final MaxAd ad = loaded;
        if (ad == null || showing != null) {
            handler.post(() -> {
                if (listener() != null) listener().onAdDisplayFailed(ad, new MaxError("no ad ready"));
            });
            return;
        }
        loaded = null;
        showing = ad;
        handler.post(() -> {
            if (listener() != null) listener().onAdDisplayed(ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            started(ad);
        });
    }

    /** The user taps the shown ad. */
    public void click() {
        final MaxAd ad = showing;
        if (ad == null) return;
        handler.post(() -> {
            if (listener() != null) listener().onAdClicked(ad);
        });
    }

    /** The user closes the shown ad after watching it. */
    public void close() {
        final MaxAd ad = showing;
        if (ad == null) return;
        showing = null;
        handler.post(() -> {
            finished(ad);
            if (listener() != null) listener().onAdHidden(ad);
        });
    }
}
