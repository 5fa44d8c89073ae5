/*
 * Keeps one shared banner view per process, loads it for the configured ad unit when an activity
 * is bound, and attaches it at the bottom of a container or of the activity's content only when
 * showBannerAd is called. setAdUnitId must be called before initialize, since loading is skipped
 * while the ID is empty. SDK events are forwarded to the optional AdCallback. A load failure sets
 * a flag that makes the next show call recycle the view and start a fresh load instead of
 * displaying.
 */
package ads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.ads3.BannerAd;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import codec.StringDecoder;

public class BannerAdManager {
    private static final String TAG = StringDecoder.decode(new byte[]{}, "");
    /**
     * Static, so the view outlives any single activity binding; initialize recycles it when a
     * different activity is bound.
     */
    private static BannerAd adView;
    private static final BannerAdManager instance = new BannerAdManager();
    private int width;
    private int height;
    private Activity activity = null;
    private ViewGroup container = null;
    private AdCallback listener = null;
    private String adUnitId = "";
    /**
     * Set by the SDK failure callback and cleared at each loadAd attempt; while it is true,
     * showBannerAd only triggers reset.
     */
    private boolean loadFailed = false;

    private BannerAdManager() {
    }

    public static BannerAdManager getInstance() {
        return instance;
    }

    public void initialize(Activity activity, ViewGroup container) {
        // A view built for a previous activity is recycled so loadAd below creates one for the new
        // activity; rebinding the same activity keeps the existing view and its loaded state.
        if (this.activity != activity && adView != null) {
            adView.recycle();
            adView = null;
        }
        this.activity = activity;
        this.container = container;
        loadAd();
        width = activity.getResources().getDisplayMetrics().widthPixels;
        // Height follows a 6.4:1 ratio of the screen width, e.g. 1080 px wide gives 1080 / 6.4 =
        // 168.75, truncated to 168 px.
        height = (int) (width / 6.4f);
    }

    private void loadAd() {
        // Both ID checks log and return before touching loadFailed or creating a view, so nothing
        // loads until a valid ID is set.
        if (TextUtils.isEmpty(adUnitId)) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        // Also rejects one specific ID value produced by StringDecoder.
        if (TextUtils.equals(adUnitId, StringDecoder.decode(new byte[]{}, ""))) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        loadFailed = false;
        // loadFailed is cleared before this early return, so calling loadAd while a view exists
        // only clears the failure flag and does not reload.
        if (adView != null) return;
        adView = new BannerAd(adUnitId, activity);
        adView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                if (listener != null) listener.onAdLoaded("");
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                if (listener != null) listener.onAdDisplayed("");
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                if (listener != null) listener.onAdHidden("");
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (listener != null) listener.onAdClicked("");
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                // Marks the failure so the next showBannerAd recycles this view and requests a new
                // one.
                loadFailed = true;
                Log.e(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + maxError.getAdLoadFailureInfo());
                if (listener != null) listener.onAdLoadFailed("");
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {

            }

            @Override
            public void onAdExpanded(MaxAd ad) {

            }

            @Override
            public void onAdCollapsed(MaxAd ad) {

            }
        });
        adView.loadAd();
    }

    // 横幅广告不需要ready判断
    private boolean isAvailable() {
        return activity != null;
    }

    public void showBannerAd(int placementId) {
        if (loadFailed) {
            reset(); // 一旦加载失败则只允许重试
            return;
        }
        // Nothing is shown before initialize has bound an activity and created a view.
        if (adView == null || !isAvailable()) return;
        // 避免重复添加到父布局中导致的崩溃闪退
        if (adView.getView().getParent() != null) return;
        // Layout params are chosen by container type so the banner sits at the bottom: gravity for
        // FrameLayout, an ALIGN_PARENT_BOTTOM rule for RelativeLayout; for any other container, or
        // none, the view goes into the activity's content at bottom centre instead.
        if (container != null) {
            if (container instanceof FrameLayout) {
                FrameLayout.LayoutParams adViewParams = new FrameLayout.LayoutParams(width, height, Gravity.BOTTOM);
                container.addView(adView.getView(), adViewParams);
            } else if (container instanceof RelativeLayout) {
                RelativeLayout.LayoutParams adViewParams = new RelativeLayout.LayoutParams(width, height);
                adViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                container.addView(adView.getView(), adViewParams);
            } else {
                FrameLayout.LayoutParams adViewParams = new FrameLayout.LayoutParams(width, height);
                adViewParams.bottomMargin = 0;
                adViewParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                activity.addContentView(adView.getView(), adViewParams);
            }
        } else {
            FrameLayout.LayoutParams adViewParams = new FrameLayout.LayoutParams(width, height);
            adViewParams.bottomMargin = 0;
            adViewParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            activity.addContentView(adView.getView(), adViewParams);
        }
        // Later calls return at the parent check above, so auto refresh is started once per
        // attachment.
        adView.startAutoRefresh();
    }

    public void reset() {
        // Recycling and nulling the view lets loadAd build a new one; without a bound activity the
        // field stays null and showBannerAd does nothing until initialize runs again.
        if (adView != null) adView.recycle();
        adView = null;
        if (isAvailable()) loadAd();
    }

    /**
     * Returns this so the setters can be chained before initialize.
     */
    public BannerAdManager setListener(AdCallback listener) {
        this.listener = listener;
        return this;
    }

    public BannerAdManager setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }
}
