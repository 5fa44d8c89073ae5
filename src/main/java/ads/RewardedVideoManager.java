/*
 * Keeps one shared, ordered list of FrequencyLimiter ad sources and decides which of them plays a
 * rewarded video. The list is built from a JSON array or a list of maps, where each entry gives a
 * provider name, a limit and a loop count. Every limiter gets the same internal listener, which
 * forwards start, stop, reward and close events to one outside callback and, on close, may reset
 * every limiter's session. showRewardedVideo walks the list in order, displays the first limiter
 * that can show, and otherwise falls back to any ready limiter and then to RewardedAdManager; an
 * empty list sends every request to RewardedAdManager. The constructor leaves the list empty, so
 * init or a load method must run first for local limiters to be used.
 */
package ads;

import android.text.TextUtils;
import android.util.Log;

import ads.frequency.FrequencyLimiter;
import ads.frequency.LimiterListener;

import app.rewards.AdMobRewardAd;
import app.rewards.NativeRewardAd;

import app.store.SdkConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import codec.StringDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class RewardedVideoManager {

    private final String TAG = StringDecoder.decode(new byte[] {}, "");

    /**
     * The single outside listener; when null, events are dropped, but a close still runs the
     * session reset.
     */
    private LimiterListener callback;
    private static RewardedVideoManager instance;
    /**
     * List order is priority: showRewardedVideo tries entries from index 0 upward, and every entry
     * added here gets adListener as its callback.
     */
    private List<FrequencyLimiter> ads = null;
    /**
     * Written by each showRewardedVideo call and read on the next close event, so it reflects only
     * the most recent show.
     */
    private boolean resetSessionsOnClose = false;

    private RewardedVideoManager() {
        ads = new ArrayList<FrequencyLimiter>();

        // Built once, before any limiter exists, so all limiters added later share this instance;
        // the callback is looked up at event time, so setCallback may be called after loading.
        adListener = new LimiterListener() {

            @Override
            public void onAdStarted(FrequencyLimiter limiter) {
                if (getCallback() != null) {
                    getCallback().onAdStarted(limiter);
                }
            }

            @Override
            public void onAdStopped(FrequencyLimiter limiter) {
                if (getCallback() != null) {
                    getCallback().onAdStopped(limiter);
                }
            }

            @Override
            public void onAdRewarded(FrequencyLimiter limiter) {
                if (getCallback() != null) {
                    getCallback().onAdRewarded(limiter);
                }
            }

            @Override
            public void onAdClosed(FrequencyLimiter limiter) {
                if (getCallback() != null) {
                    getCallback().onAdClosed(limiter);
                }
                // Runs after the outside callback, so that callback still sees the limiters'
                // sessions as they were before the reset.
                resetSessionsIfNeeded();
            }
        };
    }

    private LimiterListener adListener;

    /**
     * Creates the single instance on first call; later calls return the same object and its list.
     */
    public static RewardedVideoManager getInstance() {
        if(instance==null) {
            instance = new RewardedVideoManager();
        }
        return instance;
    }

    /**
     * Replaces any loaded list with one NativeRewardAd with no limit or loop count set, and unlike
     * the load methods it never calls reset.
     */
    public void init() {
        ads.clear();
        FrequencyLimiter ad = new NativeRewardAd(SdkConfig.getContext(),
                StringDecoder.decode(new byte[] {}, ""));
        ad.setCallback(adListener);
        ads.add(ad);
    }

    public void setCallback(LimiterListener callback) {
        this.callback = callback;
    }

    public LimiterListener getCallback() {
        return callback;
    }


    /**
     * Only gates the reset of limiters at the end of the load methods.
     */
    private boolean isEnabled() {
        return SdkConfig.isReady();
    }

    /**
     * Rebuilds the list with one limiter per array entry, in array order; null or empty input, or
     * an exception outside the per-entry try, leaves just the default NativeRewardAd.
     */
    public void loadFromJson(JSONArray data) {

        Log.v(TAG, StringDecoder.decode(new byte[] {},
                ""));

        try {
            if (data != null && data.length() > 0) {
                ads.clear();

                for (int i = 0; i < data.length(); i++) {

                    // A non-object entry yields null here; the following opt then throws, the
                    // inner catch absorbs it, and the entry still becomes a limiter with the
                    // defaults.
                    JSONObject item = data.optJSONObject(i);

                    String provider = StringDecoder.decode(new byte[] {}, "");
                    int limit = -1;
                    int loops = -1;

                    try {
                        // A non-String value throws ClassCastException before limit and loops are
                        // read, so all three keep their defaults for this entry.
                        provider = (String) item.opt(StringDecoder.decode(new byte[] {}, ""));

                        Object limitObj = item.opt(StringDecoder.decode(new byte[] {}, ""));
                        if (limitObj != null) {
                            String limitValue = limitObj.toString();
                            try {
                                // The cast truncates toward zero: 3.7 gives 3, -0.5 gives 0, "abc"
                                // throws and keeps -1, and values beyond int range clamp to
                                // Integer.MAX_VALUE or MIN_VALUE.
                                limit = (int) Double.parseDouble(limitValue);
                            }catch (Exception ex) {
                                // unparsable value keeps -1
                            }
                        }

                        Object loopsObj = item.opt(StringDecoder.decode(new byte[] {}, ""));
                        if (loopsObj != null) {
                            String loopsValue = loopsObj.toString();
                            try {
                                loops = (int) Double.parseDouble(loopsValue);
                            }catch (Exception ex) {
                                // unparsable value keeps -1
                            }
                        }

                        Log.v(TAG, StringDecoder.decode(new byte[] {}, "")+ provider + StringDecoder.decode(new byte[] {}, "")+ limit + StringDecoder.decode(new byte[] {}, "")+ loops);
                    }catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // The provider name picks the class: the second match builds an AdMobRewardAd;
                    // the first match and any other name, null included, build a NativeRewardAd.
                    if (TextUtils.equals(provider, StringDecoder.decode(new byte[] {}, ""))) {
                        NativeRewardAd ad = new NativeRewardAd(SdkConfig.getContext(),
                                provider);
                        ad.setLimit(limit);
                        ad.setLoopCount(loops);
                        ad.setCallback(adListener);
                        ads.add(ad);
                    }else if (TextUtils.equals(provider, StringDecoder.decode(new byte[] {}, ""))) {
                        AdMobRewardAd ad = new AdMobRewardAd(SdkConfig.getContext(),
                                provider);
                        ad.setLimit(limit);
                        ad.setLoopCount(loops);
                        ad.setCallback(adListener);
                        ads.add(ad);
                    }else { //default
                        NativeRewardAd ad = new NativeRewardAd(SdkConfig.getContext(),
                                provider);
                        ad.setLimit(limit);
                        ad.setLoopCount(loops);
                        ad.setCallback(adListener);
                        ads.add(ad);
                    }
                }
            }else {
                //set default

                ads.clear();
                FrequencyLimiter ad = new NativeRewardAd(SdkConfig.getContext(),
                        StringDecoder.decode(new byte[] {}, ""));
                ad.setCallback(adListener);
                ads.add(ad);
            }
        }catch (Exception ex) {
            //set default

            ads.clear();
            FrequencyLimiter ad = new NativeRewardAd(SdkConfig.getContext(),
                    StringDecoder.decode(new byte[] {}, ""));
            ad.setCallback(adListener);
            ads.add(ad);
        }


        // Limiters are reset only when SdkConfig reports ready; otherwise they stay as
        // constructed.
        if (isEnabled() && (ads != null && ads.size() > 0)) {
            for (int i=0; i < ads.size(); i++) {
                ads.get(i).reset();
            }
        }

    }

    /**
     * Same steps as loadFromJson, but reads each entry with Map.get; a null map in the list throws
     * inside the inner try and yields a limiter with default values.
     */
    public void loadFromMaps(List<Map<String,Object>> data) {

        Log.v(TAG, StringDecoder.decode(new byte[] {},
                ""));

        try {
            if (data != null && data.size() > 0) {
                ads.clear();

                for (int i = 0; i < data.size(); i++) {

                    Map<String,Object> item = data.get(i);

                    String provider = StringDecoder.decode(new byte[] {}, "");
                    int limit = -1;
                    int loops = -1;

                    try {
                        provider = (String) item.get(StringDecoder.decode(new byte[] {}, ""));

                        Object limitObj = item.get(StringDecoder.decode(new byte[] {}, ""));
                        if (limitObj != null) {
                            String limitValue = limitObj.toString();
                            try {
                                limit = (int) Double.parseDouble(limitValue);
                            }catch (Exception ex) {
                                // unparsable value keeps -1
                            }
                        }

                        Object loopsObj = item.get(StringDecoder.decode(new byte[] {}, ""));
                        if (loopsObj != null) {
                            String loopsValue = loopsObj.toString();
                            try {
                                loops = (int) Double.parseDouble(loopsValue);
                            }catch (Exception ex) {
                                // unparsable value keeps -1
                            }
                        }

                        Log.v(TAG, StringDecoder.decode(new byte[] {}, "") + provider + StringDecoder.decode(new byte[] {}, "") + limit + StringDecoder.decode(new byte[] {}, "") + loops);
                    }catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (TextUtils.equals(provider, StringDecoder.decode(new byte[] {}, ""))) {
                        NativeRewardAd ad = new NativeRewardAd(SdkConfig.getContext(),
                                provider);
                        ad.setLimit(limit);
                        ad.setLoopCount(loops);
                        ad.setCallback(adListener);
                        ads.add(ad);
                    }else if (TextUtils.equals(provider, StringDecoder.decode(new byte[] {}, ""))) {
                        AdMobRewardAd ad = new AdMobRewardAd(SdkConfig.getContext(),
                                provider);
                        ad.setLimit(limit);
                        ad.setLoopCount(loops);
                        ad.setCallback(adListener);
                        ads.add(ad);
                    }else { //default
                        NativeRewardAd ad = new NativeRewardAd(SdkConfig.getContext(),
                                provider);
                        ad.setLimit(limit);
                        ad.setLoopCount(loops);
                        ad.setCallback(adListener);
                        ads.add(ad);
                    }
                }
            }else {
                //set default

                ads.clear();
                FrequencyLimiter ad = new NativeRewardAd(SdkConfig.getContext(),
                        StringDecoder.decode(new byte[] {}, ""));
                ad.setCallback(adListener);
                ads.add(ad);
            }
        }catch (Exception ex) {
            //set default

            ads.clear();
            FrequencyLimiter ad = new NativeRewardAd(SdkConfig.getContext(),
                    StringDecoder.decode(new byte[] {}, ""));
            ad.setCallback(adListener);
            ads.add(ad);
        }


        if (isEnabled() && (ads != null && ads.size() > 0)) {
            for (int i=0; i < ads.size(); i++) {
                ads.get(i).reset();
            }
        }

    }

    /**
     * True when at least one limiter reports ready; the placement is used only when the list is
     * empty and the question goes to RewardedAdManager.
     */
    public boolean hasRewardedVideo(String placement) {
        boolean result = false;

        if (ads != null && ads.size() > 0) {
            // every limiter is asked, not only up to the first ready one
            for (int i=0; i < ads.size(); i++) {
                FrequencyLimiter limiter = ads.get(i);
                if (limiter.isReady()) {
                    result = true;
                }
            }
        }else {
            result = RewardedAdManager.getInstance().hasRewardedVideo(placement);
        }

        return result;
    }

    /**
     * Used when the main pass in showRewardedVideo displayed nothing; it checks isReady instead of
     * canShow, so limits are not considered here.
     */
    private void showFallbackRewardedVideo(String id) {
        boolean showCalled = false;
        if (ads != null && ads.size() > 0) {
            for (int i=0; i < ads.size(); i++) {
                FrequencyLimiter limiter = ads.get(i);
                if (limiter.isReady()) {
                    limiter.display(id);
                    showCalled = true;
                    break;
                }
            }
        }

        if (!showCalled) {
            RewardedAdManager.getInstance().showRewardedVideo(id);
        }
    }

    /**
     * Called on every close event, but acts only when the latest showRewardedVideo set the flag.
     */
    private void resetSessionsIfNeeded() {
        if (resetSessionsOnClose) {
            if (ads != null && ads.size() > 0) {
                for (int i=0; i < ads.size(); i++) {
                    FrequencyLimiter limiter = ads.get(i);
                    limiter.resetSession();
                }
            }
        }
    }

    /**
     * With several limiters, the first one whose canShow is true is displayed. Sessions are marked
     * for reset when a skipped limiter is not limited, when the last limiter is limited, or when
     * the shown limiter is the last one and near its limit. Example: with three limiters, if the
     * first is limited and the second can show without being near its limit, the second is
     * displayed and no reset happens. If instead the first is simply not able to show while not
     * limited, the second is still displayed, but all sessions are reset.
     */
    public void showRewardedVideo(String id) {

        if (ads != null && ads.size() > 0) {

            boolean showCalled = false;
            boolean resetSessions = false;

            int size = ads.size();
            if (size != 1) {

                for (int i = 0; i < size; i++) {
                    FrequencyLimiter limiter = ads.get(i);
                    if (limiter.canShow()) {
                        if (limiter.isNearLimit() && (i == size-1)) {
                            resetSessions = true;
                        }
                        limiter.display(id);
                        showCalled = true;
                        break;
                    } else {
                        if (!limiter.isLimited()) {
                            resetSessions = true;
                        }else {
                            if (i == size-1) {
                                resetSessions = true;
                            }
                        }
                    }
                }

            } else {
                // A single limiter is shown whenever it is ready, with canShow and limits not
                // checked, and its session is always reset.
                FrequencyLimiter limiter = ads.get(0);
                if (limiter.isReady()) {
                    limiter.display(id);
                    showCalled = true;
                }
                resetSessions = true;
            }

            // If nothing was displayed, the fallback tries any ready limiter and then
            // RewardedAdManager.
            if (!showCalled) {
                showFallbackRewardedVideo(id);
            }

            // The flag is cleared on every call; when a reset is chosen, sessions reset right
            // after display is called and again when the ad closes.
            this.resetSessionsOnClose = false;
            if (resetSessions) {
                this.resetSessionsOnClose = true;

                for (int i=0; i< ads.size(); i++) {
                    ads.get(i).resetSession();
                }
            }
        }else {
            // With no local limiters, showing is handed entirely to RewardedAdManager.
            RewardedAdManager.getInstance().showRewardedVideo(id);
        }
    }

}
