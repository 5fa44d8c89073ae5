/*
 * Counts ad displays against two optional caps: a per-session cap kept only in memory and a
 * lifetime cap whose count is saved through AppUtils under a prefixed key. Subclasses supply
 * display and readiness and call increment after a display, which bumps both counters and writes
 * the stored one back. canShow combines readiness with isLimited, and isNearLimit reports when one
 * more display would reach either cap.
 */
package ads.frequency;

import android.content.Context;
import android.util.Log;

import app.billing.AppUtils;
import codec.StringDecoder;

/**
 * Manages display limits across sessions.
 */
public abstract class FrequencyLimiter {
    /**
     * Prefix for every counter key; the static initializer sets it before any instance can build a
     * key.
     */
    private static String PREFIX = "";
    private final String TAG = StringDecoder.decode(new byte[] {}, "");

    private LimiterListener callback;

    /**
     * Lifetime cap; zero or negative, as by default, disables it.
     */
    private int limit = -1;

    /**
     * Per-session cap with the same rule: zero or negative disables it.
     */
    private int loopCount = -1;

    private int sessionCount = 0;

    /**
     * Lifetime count, loaded once in the constructor with 0 as the default and never reread
     * afterwards.
     */
    private int storedCount = 0;

    private String counterKey= "";

    private String label = "";

    private Context context;

    static {
        PREFIX = StringDecoder.decode(new byte[] {}, "");
    }

    public FrequencyLimiter(Context context, String key) {
        this.context = context;
        this.counterKey = key;
        this.storedCount = AppUtils.getInt(context, buildCounterKey(), 0);
    }

    public abstract void display(String placement);
    public abstract boolean isReady();

    public void setCallback(LimiterListener callback) {
        this.callback = callback;
    }

    public LimiterListener getCallback() {
        return callback;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    private String buildCounterKey() {
        return PREFIX + counterKey;
    }

    private  void saveCount() {
        AppUtils.putInt(context, buildCounterKey(), storedCount);
    }

    /**
     * Example: loopCount 3 and sessionCount 3 give true even when storedCount is below limit; with
     * both caps disabled the result is always false.
     */
    public boolean isLimited() {
        boolean isInSessionLimit = false;
        if (loopCount > 0) {
            isInSessionLimit = sessionCount >= loopCount;
        }
        boolean isInGlobalLimit = false;
        if (limit > 0) {
            isInGlobalLimit = storedCount >= limit;
        }

        boolean isLimited = isInSessionLimit || isInGlobalLimit;
        Log.v(TAG, StringDecoder.decode(new byte[] {}, "")
                + counterKey + StringDecoder.decode(new byte[] {}, "") + isLimited
                + StringDecoder.decode(new byte[] {}, "") + sessionCount
                + StringDecoder.decode(new byte[] {}, "") + loopCount
                + StringDecoder.decode(new byte[] {}, "") + storedCount
                + StringDecoder.decode(new byte[] {}, "") + limit);

        return isLimited;
    }

    /**
     * Same test one below each cap: with limit 5, a storedCount of 4 already counts as near.
     */
    public boolean isNearLimit() {
        boolean isInSessionLimit = false;
        if (loopCount > 0) {
            isInSessionLimit = sessionCount >= (loopCount - 1);
        }
        boolean isInGlobalLimit = false;
        if (limit > 0) {
            isInGlobalLimit = storedCount >= (limit - 1);
        }

        boolean isLimited = isInSessionLimit || isInGlobalLimit;
        Log.v(TAG, counterKey + StringDecoder.decode(new byte[] {}, "") + isLimited);

        return isLimited;
    }

    /**
     * Clears both counts and persists the zero; resetSession leaves the stored count untouched.
     */
    public void reset() {
        this.sessionCount = 0;
        this.storedCount = 0;
        saveCount();
    }

    public void resetSession() {
        this.sessionCount = 0;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setLoopCount(int count) {
        this.loopCount = count;
    }

    /**
     * The stored count is written back at once, so the saved value stays in step with the field.
     */
    protected void increment() {
        this.sessionCount++;
        this.storedCount++;
        saveCount();
    }

    /**
     * Readiness is checked first, so isLimited and its log line run only when isReady is true.
     */
    public boolean canShow() {
        return isReady() && !isLimited();
    }
}
