package com.appsflyer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the attribution SDK wrapper: it keeps the events, conversion data and
 * purchases handed to it, and whether the app is in the foreground; it sends nothing.
 */
public class AttributionSdk {
    public static final List<String> events = new ArrayList<>();
    public static final List<String> revenues = new ArrayList<>();
    public static Map<String, String> conversionData;
    public static boolean resumed;

    /** An in-app event. */
    public static void trackEvent(String eventName) {
        events.add(eventName);
    }

    /** The conversion data from the server's settings. */
    public static void setConversionData(Map<String, String> data) {
        conversionData = data;
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }

    /** A purchase: event name, revenue, currency, transaction id. */
    public static void trackPurchase(String eventName, double revenue, String currency, String transactionId) {
        revenues.add(eventName + ":" + revenue + ":" + currency + ":" + transactionId);
    }
}
