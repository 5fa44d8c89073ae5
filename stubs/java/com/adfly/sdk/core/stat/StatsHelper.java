package com.adfly.sdk.core.stat;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the AdFly SDK's stats pipeline (its upload goes to the ad service, which is not
 * rebuilt): events are written to the log.
 */
public class StatsHelper {

    public static void asyncInsertStat(StatsEvent[] events) {
        for (StatsEvent event : events) {
            Log.d("AdFly", "stat: " + event);
        }
    }

    /** Where and how stats are uploaded. */
    public interface StatsConfig {
        String getProcessName();

        boolean needUploadLog(StatsEvent event);

        String getSource();

        Map<String, Object> getExtraParams();

        Map<String, String> requestHeaders(String headersJson);

        String requestUrl(String paramsJson);
    }

    /** Stored stats waiting for upload, by name. */
    public interface Store {
        String read(String name);

        boolean delete(String name);

        boolean recover(String name);

        boolean markSending(String name);
    }
}
