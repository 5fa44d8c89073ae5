/*
 * Keeps a process-wide ordered list of rewarded ad limiters, rebuilds it from server config, and
 * chooses which entry to display. loadAds and loadAdsFromMaps replace the list from a JSON array
 * or a list of maps. When the input is empty or the rebuild throws, they fall back to one default
 * RewardedAdapter, and they then reset every entry if the SDK is ready. Every adapter built here
 * reports through the shared innerListener, which relays events to the optional external listener
 * and, on close, may reset all sessions. showRewardedVideo prefers the first entry whose limits
 * allow it, then any ready entry, and then AdFlyManager.
 */
package ads.rewarded;

import android.text.TextUtils;
import android.util.Log;

import ads.frequency.FrequencyLimiter;
import ads.frequency.LimiterListener;

import app.ads.AdFlyManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.store.SdkConfig;

import codec.StringDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

import rewardad.RewardedAdapter;

public class RewardedAdManager {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static RewardedAdManager instance;
    private final String TAG = StringDecoder.decode(new byte[] {}, "");
    /**
     * One callback shared by every adapter this class builds, so replacing the external listener
     * never requires rewiring the adapters.
     */
    private LimiterListener innerListener = null;
    /**
     * Optional; each relay checks it for null, so events that arrive while it is unset are
     * dropped.
     */
    private LimiterListener listener = null;
    /**
     * Order is priority: hasRewardedVideo, showFirstReady and showRewardedVideo all scan from
     * index 0.
     */
    private List<FrequencyLimiter> ads = null   ;
    /**
     * Set by showRewardedVideo and read in onAdClosed; while true, closing any ad resets the
     * session of every entry.
     */
    private boolean resetSessionsOnClose = false;

    private RewardedAdManager() {
        ads = new ArrayList<>();
        innerListener = new LimiterListener() {
            
            @Override
            public void onAdStarted(final FrequencyLimiter ad) {
                if (getListener() != null) {
                    getListener().onAdStarted(ad);
                }
            }

            
            @Override
            public void onAdStopped(final FrequencyLimiter ad) {
                if (getListener() != null) {
                    getListener().onAdStopped(ad);
                }
            }

            
            @Override
            public void onAdRewarded(final FrequencyLimiter ad) {
                if (getListener() != null) {
                    getListener().onAdRewarded(ad);
                }
            }

            // The external listener hears about the close before resetSessionsIfNeeded calls
            // resetSession on the adapters.
            @Override
            public void onAdClosed(final FrequencyLimiter ad) {
                if (getListener() != null) {
                    getListener().onAdClosed(ad);
                }
                resetSessionsIfNeeded();
            }
        };

    }

    public static RewardedAdManager getInstance() {
        if (instance == null) {
            instance = new RewardedAdManager();
        }
        return instance;
    }

    /**
     * Discards any configured entries and leaves exactly one default adapter; unlike the load
     * methods, it does not call reset.
     */
    public void init() {
        ads.clear();
        RewardedAdapter adapter = new RewardedAdapter(SdkConfig.getContext(), StringDecoder.decode(new byte[] {}, ""));
        adapter.setCallback(innerListener);
        ads.add(adapter);
    }

    public void setListener(LimiterListener listener) {
        this.listener = listener;
    }

    public LimiterListener getListener() {
        return listener;
    }

    private boolean isEnabled() {
        return SdkConfig.isReady();
    }

    /**
     * A null or empty array gives the single default adapter. Entries whose name does not match
     * the fixed decoded name are skipped, so a non-empty array can leave the list empty, and the
     * show methods then defer to AdFlyManager.
     */
    public void loadAds(JSONArray json) {
        Log.v(TAG, StringDecoder.decode(new byte[] {}, ""));

        try {
            if (json != null && json.length() > 0) {
                ads.clear();

                for (int i = 0; i < json.length(); i++) {
                    // A non-object element yields null here; the NullPointerException from obj.opt
                    // is caught by the inner catch, and the entry keeps its default name, limit
                    // and loop count.
                    JSONObject obj = json.optJSONObject(i);

                    String name = StringDecoder.decode(new byte[] {}, "");
                    // -1 is kept when the field is absent or unparsable, and it is passed
                    // unchanged to setLimit and setLoopCount.
                    int limit = -1;
                    int loopCount = -1;

                    // A failing field skips the remaining fields and the log line
                    try {
                        Object nameValue = obj.opt(StringDecoder.decode(new byte[] {}, ""));

                        if (nameValue != null) {
                            name = nameValue.toString();
                        }

                        Object limitValue = obj.opt(StringDecoder.decode(new byte[] {}, ""));

                        if (limitValue != null) {
                            String text = limitValue.toString();

                            try {
                                // Parsing through Double accepts both numbers and numeric strings
                                // and truncates the fraction, so "3.7" gives 3; out-of-range
                                // values saturate, so "1e10" gives 2147483647, and NaN gives 0.
                                limit = (int) Double.parseDouble(text);
                            } catch (Exception e) {}
                        }

                        Object loopValue = obj.opt(StringDecoder.decode(new byte[] {}, ""));

                        if (loopValue != null) {
                            String text = loopValue.toString();

                            try {
                                loopCount = (int) Double.parseDouble(text);
                            } catch (Exception e) {}
                        }

                        try {
                            Log.v(TAG, StringDecoder.decode(new byte[] {}, "") + name + StringDecoder.decode(new byte[] {}, "") + limit + StringDecoder.decode(new byte[] {}, "") + loopCount);
                        } catch (Exception e) {}
                    } catch (Exception e) {}

                    // Only this name produces an adapter; any other entry is dropped without a
                    // log.
                    if (TextUtils.equals(name, StringDecoder.decode(new byte[] {}, ""))) {
                        FrequencyLimiter adapter = new RewardedAdapter(SdkConfig.getContext(), name);
                        adapter.setLimit(limit);
                        adapter.setLoopCount(loopCount);
                        adapter.setCallback(innerListener);
                        ads.add(adapter);
                    }

                }
            } else {
                ads.clear();
                RewardedAdapter adapter = new RewardedAdapter(SdkConfig.getContext(), StringDecoder.decode(new byte[] {}, ""));
                adapter.setCallback(innerListener);
                ads.add(adapter);
            }
        } catch (Exception e) {
            // An exception outside the per-entry try, such as one thrown while building an
            // adapter, discards the partly built list in favour of the default adapter.
            ads.clear();
            RewardedAdapter adapter = new RewardedAdapter(SdkConfig.getContext(), StringDecoder.decode(new byte[] {}, ""));
            adapter.setCallback(innerListener);
            ads.add(adapter);
        }

        // When the SDK is not ready, adapters stay as constructed and are not reset.
        if (isEnabled() && ads != null && ads.size() > 0) {
            for (int i = 0; i < ads.size(); i++) {
                ads.get(i).reset();
            }
        }
    }

    /**
     * Mirrors loadAds for a list of maps. A null element or a non-String name throws inside the
     * inner try, which is caught, and that entry keeps its default fields.
     */
    public void loadAdsFromMaps(List<Map<String, Object>> maps) {
        Log.v(TAG, StringDecoder.decode(new byte[] {}, ""));

        try {
            if (maps != null && maps.size() > 0) {
                ads.clear();

                for (int i = 0; i < maps.size(); i++) {
                    Map<String, Object> obj = maps.get(i);

                    String name = StringDecoder.decode(new byte[] {}, "");
                    int limit = -1;
                    int loopCount = -1;

                    // A failing field skips the remaining fields and the log line
                    try {
                        // Unlike loadAds, a missing key sets name to null rather than keeping the
                        // default.
                        name = (String) obj.get(StringDecoder.decode(new byte[] {}, ""));

                        Object limitValue = obj.get(StringDecoder.decode(new byte[] {}, ""));

                        if (limitValue != null) {
                            String text = limitValue.toString();

                            try {
                                limit = (int) Double.parseDouble(text);
                            } catch (Exception e) {}
                        }

                        Object loopValue = obj.get(StringDecoder.decode(new byte[] {}, ""));

                        if (loopValue != null) {
                            String text = loopValue.toString();

                            try {
                                loopCount = (int) Double.parseDouble(text);
                            } catch (Exception e) {}
                        }

                        try {
                            Log.v(TAG, StringDecoder.decode(new byte[] {}, "") + name + StringDecoder.decode(new byte[] {16, 1, 95, 11, 20}, "") + limit + StringDecoder.decode(new byte[] {}, "") + loopCount);
                        } catch (Exception e) {}
                    } catch (Exception e) {}

                    if (TextUtils.equals(name, StringDecoder.decode(new byte[] {}, ""))) {
                        FrequencyLimiter adapter = new RewardedAdapter(SdkConfig.getContext(), name);
                        adapter.setLimit(limit);
                        adapter.setLoopCount(loopCount);
                        adapter.setCallback(innerListener);
                        ads.add(adapter);
                    }

                }
            } else {
                ads.clear();
                RewardedAdapter adapter = new RewardedAdapter(SdkConfig.getContext(), StringDecoder.decode(new byte[] {}, ""));
                adapter.setCallback(innerListener);
                ads.add(adapter);
            }
        } catch (Exception e) {
            ads.clear();
            RewardedAdapter adapter = new RewardedAdapter(SdkConfig.getContext(), StringDecoder.decode(new byte[] {}, ""));
            adapter.setCallback(innerListener);
            ads.add(adapter);
        }

        if (isEnabled() && ads != null && ads.size() > 0) {
            for (int i = 0; i < ads.size(); i++) {
                ads.get(i).reset();
            }
        }
    }

    /**
     * Returns true as soon as any entry is ready and ignores frequency limits; location is not
     * used. An empty list defers the answer to AdFlyManager.tryShowRewardedAd.
     */
    public boolean hasRewardedVideo(String location) {
        boolean canShow = false;

        if (ads != null && ads.size() > 0) {
            for (int i = 0; i < ads.size(); i++) {
                final FrequencyLimiter ad = ads.get(i);

                canShow = ad.isReady();

                if (canShow) {
                    break;
                }
            }
        } else {
            canShow = AdFlyManager.getInstance().tryShowRewardedAd();
        }

        return canShow;
    }

    /**
     * Displays the first ready entry regardless of its limits; if none is ready, the call goes to
     * AdFlyManager, which is not given the location.
     */
    private void showFirstReady(String location) {
        boolean canDisplay = false;

        if (ads != null && ads.size() > 0) {
            for (int i = 0; i < ads.size(); i++) {
                final FrequencyLimiter ad = ads.get(i);

                if (ad.isReady()) {
                    ad.display(location);
                    canDisplay = true;
                    break;
                }
            }
        }

        if (!canDisplay) {
            AdFlyManager.getInstance().showRewardedAd();
        }
    }

    /**
     * Does nothing unless the last showRewardedVideo call asked for a reset on close.
     */
    private void resetSessionsIfNeeded() {
        if (resetSessionsOnClose) {
            if (ads != null && ads.size() > 0) {
                for (int i = 0; i < ads.size(); i++) {
                    final FrequencyLimiter ad = ads.get(i);
                    ad.resetSession();
                }
            }
        }
    }

    /**
     * Example with three entries: entry 0 cannot show and is limited, but it is not last, so no
     * reset is requested; entry 1 can show and is displayed, and resetSessions stays false. Had
     * entry 1 failed canShow while not limited, resetSessions would be true.
     */
    public void showRewardedVideo(String location) {

        if (ads != null && ads.size() > 0) {
            boolean canDisplay = false;
            boolean resetSessions = false;
            int length = ads.size();

            if (length != 1) {
                for (int i = 0; i < length; i++) {
                    final FrequencyLimiter ad = ads.get(i);

                    if (ad.canShow()) {
                        // Showing the last entry while it is near its limit requests a reset so
                        // that the chain can start again from entry 0.
                        if (ad.isNearLimit() && i == length - 1) {
                            resetSessions = true;
                        }

                        ad.display(location);
                        canDisplay = true;
                        break;
                    } else {
                        // An entry that fails canShow without being limited requests a reset, and
                        // so does a limited entry in the last position.
                        if (!ad.isLimited()) {
                            resetSessions = true;
                        } else if (i == length - 1) {
                            resetSessions = true;
                        }
                    }
                }
            } else {
                // With a single entry, limits are bypassed: only isReady decides, and sessions are
                // always reset afterwards.
                final FrequencyLimiter ad = ads.get(0);

                if (ad.isReady()) {
                    ad.display(location);
                    canDisplay = true;
                } else {
                    canDisplay = false;
                }

                resetSessions = true;
            }

            // Nothing passed the limit check: show any ready ad instead
            if (!canDisplay) {
                showFirstReady(location);
            }

            // Cleared on every call so that a reset requested by an earlier show does not carry
            // over.
            resetSessionsOnClose = false;

            // Sessions are reset now, and the flag makes onAdClosed reset them again when the
            // displayed ad closes.
            if (resetSessions) {
                resetSessionsOnClose = true;

                for (int i = 0; i < ads.size(); i++) {
                    FrequencyLimiter ad = ads.get(i);
                    ad.resetSession();
                }
            }
        } else {
            // An empty list sends every show request to AdFlyManager.
            AdFlyManager.getInstance().showRewardedAd();
        }

    }
}
