package com.fyber.inneractive.sdk.external;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for a Fyber ad spot (one ad unit). There is no ad service behind it: a request is
 * answered at once, loaded when the SDK was started with an app id and the spot has an id,
 * else failed with the reason; the ad it shows is a plain view naming the spot.
 */
public class InneractiveAdSpot {

    public interface RequestListener {
        void onLoaded(InneractiveAdSpot spot);

        void onFailed(InneractiveAdSpot spot, String reason);
    }

    private final String spotId;

    public InneractiveAdSpot(String spotId) {
        this.spotId = spotId;
    }

    public void requestAd(RequestListener listener) {
        if (InneractiveAdManager.getAppId() == null) {
            listener.onFailed(this, "SDK not initialized");
        } else if (spotId == null || spotId.isEmpty()) {
            listener.onFailed(this, "No spot id");
        } else {
            listener.onLoaded(this);
        }
    }

    public View createView(Context context) {
        TextView view = new TextView(context);
        view.setText(spotId);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x1E, 0x5A, 0xA8));
        return view;
    }
}
