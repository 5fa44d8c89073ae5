/*
 * Wraps a mediation banner view so the app can attach its own listeners at any time, while
 * display, click and revenue events are also sent to AdTracker. The constructor installs permanent
 * internal listeners that read the listener and revenueListener fields when each callback fires,
 * so setListener and setRevenueListener may be called before or after loading. Auto-refresh is
 * tied to attachment: addToLayout puts the view in a container, onAdLoaded stops refresh while the
 * view has no parent and restarts it once attached, and recycle stops refresh and detaches the
 * view.
 */
package app.ads3;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;

import codec.StringDecoder;

public class BannerAd {
    private MaxAdView adView = null;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    /**
     * Mirrors the last startAutoRefresh or stopAutoRefresh call; onAdLoaded uses it to avoid
     * restarting refresh that is already running.
     */
    private boolean autoRefreshEnabled = true;

    public BannerAd(String adUnitId, Activity activity) {
        adView = new MaxAdView(adUnitId, activity);
        adView.setListener(new MaxAdViewAdListener()
        {
            @Override
            public void onAdExpanded(MaxAd ad) {
                if(listener != null) {
                    listener.onAdExpanded(ad);
                }
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
                if(listener != null) {
                    listener.onAdCollapsed(ad);
                }
            }

            @Override
            public void onAdLoaded(MaxAd maxAd) {
                // A load that finishes while the view is detached stops refresh so no further
                // loads run off screen; a load after the view is attached again, for example
                // recycle, then addToLayout and loadAd, turns refresh back on.
                if(!isVisible()) {
                    stopAutoRefresh();
                } else if(!autoRefreshEnabled) {
                    startAutoRefresh();
                }
                // The client listener is told about the load only after the refresh decision has
                // been applied.
                if(listener != null) {
                    listener.onAdLoaded(maxAd);
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                if(listener != null) {
                    listener.onAdLoadFailed(adUnitId, maxError);
                }
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                if(listener != null) {
                    listener.onAdDisplayed(maxAd);
                }
                // Tracking runs after the client callback, with decoded format and event strings;
                // the click and revenue handlers below follow the same order.
                AdTracker.trackAdEvent(
                        StringDecoder.decode(new byte[]{}, ""),
                        StringDecoder.decode(new byte[]{}, ""),
                        maxAd);
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                if(listener != null) {
                    listener.onAdHidden(maxAd);
                }
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
                if(listener != null) {
                    listener.onAdClicked(maxAd);
                }
                AdTracker.trackAdEvent(
                        StringDecoder.decode(new byte[]{}, ""),
                        StringDecoder.decode(new byte[]{}, ""),
                        maxAd);
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                if(listener != null) {
                    listener.onAdDisplayFailed(maxAd, maxError);
                }
            }
        });

        adView.setRevenueListener(new MaxAdRevenueListener()
        {
            @Override
            public void onAdRevenuePaid(final MaxAd ad)
            {
                if(revenueListener != null) {
                    revenueListener.onAdRevenuePaid(ad);
                }
                AdTracker.trackAdEvent(
                        StringDecoder.decode(new byte[]{}, ""),
                        StringDecoder.decode(new byte[]{}, ""),
                        ad);
            }
        });
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * width goes into the layout parameters as is, so a FrameLayout constant such as MATCH_PARENT
     * works, while heightInPx must already be in pixels.
     */
    public void addToLayout(FrameLayout containerLayout, int width, int heightInPx) {
        containerLayout.addView(adView, new FrameLayout.LayoutParams(
                width, heightInPx));
    }

    /**
     * Visible here only means the view has a parent; on-screen visibility is not checked, and any
     * exception while asking counts as not visible.
     */
    private boolean isVisible() {
        boolean visible = false;
        if(adView != null) {
            try {
                if (adView.getParent() != null) {
                    visible = true;
                }
            } catch (Exception e) {
                visible = false;
            }
        }
        return visible;
    }

    public void loadAd() {
        if(adView != null) {
            adView.loadAd();
        }
    }

    public void stopAutoRefresh() {
        if(adView != null) {
            adView.stopAutoRefresh();
            autoRefreshEnabled = false;
        }
    }

    public void startAutoRefresh() {
        if(adView != null) {
            adView.startAutoRefresh();
            autoRefreshEnabled = true;
        }
    }

    public ViewParent getParent() {
        return adView.getParent();
    }

    public View getView() {
        return adView;
    }

    /**
     * Stops refresh first so no load starts for a detached view, then removes the view from its
     * parent, cast to ViewGroup, ignoring any failure. The view itself is kept, so it can be added
     * to a layout again.
     */
    public void recycle() {
        stopAutoRefresh();
        if(adView != null) {
            try {
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
            } catch (Exception e) {
            }
        }
    }

    public void release() {

    }
}
