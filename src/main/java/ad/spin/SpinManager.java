/*
 * Wraps the OkSpin SDK as a process-wide singleton. init(Application, String) starts the SDK once
 * and installs a listener that logs, records icon clicks and interactive opens through Tracker,
 * and relays every event to the SpinCallback given to setListener. init(Activity) must run before
 * showIcon, which lazily adds one transparent full-screen FrameLayout to that activity and places
 * cached icon views in it at given coordinates. The initialized flag is set only by the SDK's
 * init-success event and gates loadIcon and showIcon. removeIcon drops a view from the cache and
 * from its parent, so the next showIcon asks the SDK for a fresh view.
 */
package ad.spin;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.spin.ok.gp.OkSpin;
import com.spin.ok.gp.utils.Error;

import analytics.Tracker;

import codec.StringDecoder;

import java.util.HashMap;
import java.util.Map;

public class SpinManager {
    /**
     * Log tag for every Log.v and logDebug call in this class, decoded once when the class loads.
     */
    private static String TAG = StringDecoder.decode(new byte[]{}, "");

    // MARK: Singleton
    private static SpinManager instance = null;

    /**
     * Set from the app's debuggable flag in init; it gates only logDebug, while the plain Log.v
     * calls log in every build.
     */
    private boolean debug = false;
    /**
     * Becomes true only in the SDK's onInitSuccess and is never reset; after a failed init,
     * loadIcon and showIcon silently do nothing.
     */
    private boolean initialized = false;
    /**
     * May be null; every forwarding call checks it first, so events arriving before setListener
     * are dropped.
     */
    private SpinCallback listener = null;
    /**
     * Host activity for the icon container, set by init(Activity) and held until replaced.
     */
    private Activity mActivity = null;

    // MARK: Containers
    private FrameLayout iconContainer = null;

    // MARK: Fields
    private String lastIconId = "";
    /**
     * Icon views keyed by icon id, so repeated showIcon calls move the same view instead of
     * requesting a new one from the SDK; entries leave only through removeIcon.
     */
    private Map<String, View> iconViews = new HashMap<>();

    private SpinManager() {}

    /**
     * Creates the shared instance on the first call; every later call returns that same object.
     */
    public static SpinManager getInstance() {
        if (instance == null) {
            instance = new SpinManager();
        }
        return instance;
    }

    private void logDebug(String tag, String msg) {
        if (debug) Log.v(tag, msg);
    }

    private int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * True when the app is built debuggable, read from the FLAG_DEBUGGABLE bit of its
     * ApplicationInfo flags.
     */
    private boolean isDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(StringDecoder.decode(new byte[]{}, ""));
            if (connectivity == null) {
                return false;
            }

            NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
            if (activeNetwork == null) {
                return false;
            }

            if (!activeNetwork.isAvailable()) {
                return false;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Network[] networks = connectivity.getAllNetworks();
                for (Network network : networks) {
                    NetworkInfo networkInfo = connectivity.getNetworkInfo(network);
                    if (networkInfo != null && networkInfo.getType() != ConnectivityManager.TYPE_VPN && networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                        return true;
                    }
                }
            } else {
                NetworkInfo[] networkInfos = connectivity.getAllNetworkInfo();
                if (networkInfos == null) {
                    return false;
                }

                for (NetworkInfo networkInfo : networkInfos) {
                    if (networkInfo.isConnected()) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private Activity getActivity() {
        return mActivity;
    }

    /**
     * Returns at once for a null or empty app id. The SDK is started and the listener installed
     * only while OkSpin reports it is not yet initialized, so a second call keeps the first
     * listener, though the debug flag is refreshed on every call with a non-empty id.
     */
    public void init(Application application, String appId) {
        if (TextUtils.isEmpty(appId)) return;
        this.debug = isDebug(application);

        if (!OkSpin.isInit()) {
            OkSpin.initSDK(appId);
            // Each callback reads this manager's listener field when the event fires, so
            // setListener may be called before or after init.
            OkSpin.setListener(new OkSpin.SpinListener() {
                @Override
                public void onInitSuccess() {
                    Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
                    initialized = true;
                    if (listener != null) listener.onInitSuccess();
                }

                @Override
                public void onInitFailed(Error error) {
                    // Appends the SDK's error message to the log line before relaying the failure.
                    Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + error.getMsg());
                    if (listener != null) listener.onInitFailed(error);
                }

                @Override
                public void onIconReady(String iconId) {
                    Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
                    if (listener != null) listener.onIconReady(iconId);
                }

                @Override
                public void onIconLoadFailed(String iconId, Error error) {
                    // The logged id is lastIconId, the latest id passed to loadIcon, while the
                    // relayed id is the one the SDK reports; with several icons loading at once
                    // these can differ.
                    Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + error.getMsg() + lastIconId);
                    if (listener != null) listener.onIconLoadFailed(iconId, error);
                }

                @Override
                public void onIconShowFailed(String iconId, Error error) {
                    Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + error.getMsg() + lastIconId);
                    if (listener != null) listener.onIconShowFailed(iconId, error);
                }

                @Override
                public void onIconClick(String iconId) {
                    logDebug(TAG, StringDecoder.decode(new byte[]{}, ""));
                    // Records the click through Tracker with the icon id as both content id and
                    // asset, zero revenue, and empty ad format and network.
                    trackEvent(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), iconId, StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), 0, "", "", StringDecoder.decode(new byte[]{}, ""), iconId);
                    if (listener != null) listener.onIconClick(iconId);
                }

                @Override
                public void onInteractiveOpen(String iconId) {
                    logDebug(TAG, StringDecoder.decode(new byte[]{}, ""));
                    // Tracked with the same argument layout as a click: icon id as content id and
                    // asset, zero revenue, empty ad format and network.
                    trackEvent(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), iconId, StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), 0, "", "", StringDecoder.decode(new byte[]{}, ""), iconId);
                    if (listener != null) listener.onInteractiveOpen(iconId);
                }

                @Override
                public void onInteractiveOpenFailed(String iconId, Error error) {
                    // An interactive open failure is logged only in debug builds and is not
                    // tracked.
                    logDebug(TAG, StringDecoder.decode(new byte[]{}, ""));
                    if (listener != null) listener.onInteractiveOpenFailed(iconId, error);
                }

                @Override
                public void onInteractiveClose(String iconId) {
                    if (listener != null) listener.onInteractiveClose(iconId);
                }

                @Override
                public void onOfferWallOpen(String offerWallId) {
                    if (listener != null) listener.onOfferWallOpen(offerWallId);
                }

                @Override
                public void onOfferWallOpenFailed(String offerWallId, Error error) {
                    if (listener != null) listener.onOfferWallOpenFailed(offerWallId, error);
                }

                @Override
                public void onOfferWallClose(String offerWallId) {
                    if (listener != null) listener.onOfferWallClose(offerWallId);
                }
            });
        }
    }

    /**
     * Must be called with the host activity before showIcon, which returns early while no activity
     * is set.
     */
    public void init(Activity activity) {
        mActivity = activity;
    }

    /**
     * Takes effect from the next SDK event; passing null stops all forwarding.
     */
    public void setListener(SpinCallback callback) {
        this.listener = callback;
    }

    /**
     * Ignored until init succeeds; stores the id in lastIconId for the failure logs before asking
     * the SDK to load it.
     */
    public void loadIcon(String iconId) {
        if (!initialized) return;
        lastIconId = iconId;
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + iconId);
        OkSpin.loadIcon(iconId);
    }

    /**
     * Not gated by initialized; the answer comes straight from the SDK.
     */
    public boolean isIconReady(String iconId) {
        return OkSpin.isIconReady(iconId);
    }

    /**
     * Does nothing before init succeeds or while no activity is set. Width and height apply only
     * when a view is first attached; an attached view is just moved to (x, y) in pixels, as
     * View.setX and setY take them. Any exception is printed and swallowed.
     */
    public void showIcon(String iconId, int width, int height, int x, int y) {
        if (!initialized) return;
        try {
            if (getActivity() == null) return;

            // The container is built once, in the first activity seen, and is not rebuilt if
            // init(Activity) later sets another activity.
            if (iconContainer == null) {
                iconContainer = new FrameLayout(getActivity());
                iconContainer.setBackgroundColor(Color.TRANSPARENT);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                mActivity.addContentView(iconContainer, params);
            }

            View iconView = iconViews.get(iconId);
            // A null view from the SDK is not cached, so the next call asks the SDK again.
            if (iconView == null) {
                iconView = OkSpin.showIcon(iconId);
                if (iconView != null) {
                    iconViews.put(iconId, iconView);
                }
            }

            if (iconView != null) {
                if (iconView.getParent() != null) {
                    iconView.setX(x);
                    iconView.setY(y);
                } else {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
                    iconView.setX(x);
                    iconView.setY(y);
                    iconContainer.addView(iconView, params);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the cache entry first, then detaches the view from whatever parent holds it; an
     * unknown id does nothing, and the container stays in place.
     */
    public void removeIcon(String iconId) {
        try {
            View iconView = iconViews.remove(iconId);
            if (iconView != null && iconView.getParent() != null) {
                ((ViewGroup) iconView.getParent()).removeView(iconView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isInteractiveReady(String iconId) {
        return OkSpin.isInteractiveReady(iconId);
    }

    /**
     * Not gated by initialized or by an activity; the call goes straight to the SDK.
     */
    public void openInteractive(String iconId) {
        OkSpin.openInteractive(iconId);
    }

    /**
     * Passes its ten arguments unchanged and in the same order to Tracker.trackMetricDetailed.
     */
    private void trackEvent(
            String stage,
            String screen,
            String contentId,
            String eventName,
            String slot,
            double revenue,
            String adFormat,
            String network,
            String payLoad,
            String asset
    ) {
        Tracker.trackMetricDetailed(
                stage,
                screen,
                contentId,
                eventName,
                slot,
                revenue,
                adFormat,
                network,
                payLoad,
                asset
        );
    }
}
