/*
 * Passes the event id, attributes and value straight to Umeng's MobclickAgent and adds nothing;
 * the context is whatever the caller supplies.
 */
package app.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/** Counted events with a value (a duration in ms), handed on to Umeng. */
public class AnalyticsEvents {

    public static void onEventValue(Context context, String eventId, Map<String, String> attributes, int value) {
        MobclickAgent.onEventValue(context, eventId, attributes, value);
    }
}
