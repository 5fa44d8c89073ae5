/*
 * Reports ad lifecycle events from the ad wrappers to analytics and attribution services.
 * trackAdEvent first maps the ad's mediation network name through normalizeNetworkName, sends a
 * detailed metric to Tracker, then hands off to sendAdEvent. sendAdEvent builds one message from
 * the event and format strings and passes it to AttributionSdk and to a static method found by
 * reflection. All state is static and each report stands alone; failures in either delivery path
 * are printed and swallowed rather than thrown to the caller.
 */
package app.ads3;

import android.content.Context;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.appsflyer.AttributionSdk;

import analytics.Tracker;
import app.store.SdkConfig;
import codec.StringDecoder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AdTracker {
    /**
     * Log tag for the unknown-network error line, decoded once when the class loads.
     */
    private static String TAG = StringDecoder.decode(new byte[]{}, "");

    // Maps a mediation network name to its reporting name; unknown names are logged and returned unchanged.
    public static String normalizeNetworkName(String networkName) {
        // Switching on hashCode and then confirming with equals is how Java compiles a string
        // switch: the hash picks a candidate case, and equals rejects a different name that shares
        // the hash. A null networkName throws NullPointerException here.
        switch (networkName.hashCode()) {
            case -2118473762:
                // Every case has this shape: an exact match returns the mapped name at once, while
                // a hash hit with a different string breaks out and falls through to the logging
                // path like any unknown name.
                if (networkName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    return StringDecoder.decode(new byte[]{}, "");
                }
                break;
            case -2101398755:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    return StringDecoder.decode(new byte[]{}, "");
                }
                break;
            case -2101048242:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    return StringDecoder.decode(new byte[]{}, "");
                }
                break;
            case -1911674237:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    return StringDecoder.decode(new byte[]{}, "");
                }
                break;
            case -1815097323:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    return StringDecoder.decode(new byte[]{}, "");
                }
                break;
            case -1797095055:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    return StringDecoder.decode(new byte[]{}, "");
                }
                break;
            case -1721428911:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    return StringDecoder.decode(new byte[]{}, "");
                }
                break;
            case -1654014959:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    return StringDecoder.decode(new byte[]{}, "");
                }
                break;
            case -1164953351:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    return StringDecoder.decode(new byte[]{}, "");
                }
                break;
            case -885611305:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    return StringDecoder.decode(new byte[]{}, "");
                }
                break;
            case -795510179:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    return StringDecoder.decode(new byte[]{}, "");
                }
                break;
            case -792031545:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    return StringDecoder.decode(new byte[]{}, "");
                }
                break;
            case -513187163:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    return StringDecoder.decode(new byte[]{}, "");
                }
                break;
            case 2336756:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    return StringDecoder.decode(new byte[]{}, "");
                }
                break;
            case 2390490:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    return StringDecoder.decode(new byte[]{}, "");
                }
                break;
            case 2424269:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    return StringDecoder.decode(new byte[]{}, "");
                }
                break;
            case 2581482:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    return StringDecoder.decode(new byte[]{}, "");
                }
                break;
            case 149942051:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    return StringDecoder.decode(new byte[]{}, "");
                }
                break;
            case 561774310:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    return StringDecoder.decode(new byte[]{}, "");
                }
                break;
            case 822154038:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    return StringDecoder.decode(new byte[]{}, "");
                }
                break;
            case 1214795319:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    return StringDecoder.decode(new byte[]{}, "");
                }
                break;
            case 1536087374:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    return StringDecoder.decode(new byte[]{}, "");
                }
                break;
            case 1553154373:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    return StringDecoder.decode(new byte[]{}, "");
                }
                break;
            case 2015979731:
                if (networkName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    return StringDecoder.decode(new byte[]{}, "");
                }
                break;
            default:
                break;
        }
        // The error line is the decoded prefix followed by the raw name, and the raw name is
        // returned so reporting continues with it instead of failing.
        Log.e(TAG, StringDecoder.decode(new byte[]{}, "") + networkName);
        return networkName;
    }

    /**
     * Called from the ad wrappers' callbacks; ad must be non-null because its network name is read
     * first. The same normalized name feeds both the metric and sendAdEvent, so the two reports
     * agree.
     */
    public static void trackAdEvent(String adFormat, String eventType, MaxAd ad) {
        String networkName = normalizeNetworkName(ad.getNetworkName());

        // Log analytics event
        Tracker.trackMetricDetailed(
                StringDecoder.decode(new byte[]{}, ""),
                eventType,
                ad.getAdUnitId(),
                StringDecoder.decode(new byte[]{}, ""),
                adFormat,
                ad.getRevenue(),
                StringDecoder.decode(new byte[]{}, ""),
                ad.getAdUnitId(),
                networkName,
                ad.getCreativeId());

        // Argument order matters: eventType becomes adStatus and adFormat becomes adType in
        // sendAdEvent.
        sendAdEvent(eventType, adFormat, networkName);
    }

    /**
     * Delivers one event along two paths, each in its own try block, so a failure in the first
     * does not stop the second.
     */
    private static void sendAdEvent(String adStatus, String adType, String networkName) {
        logTrackingEvent(adType, adStatus);

        // Combine adStatus and adType to form the message
        String message = adStatus + StringDecoder.decode(new byte[]{}, "") + adType;

        try {
            AttributionSdk.trackEvent(message);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reports the event through a class looked up at runtime
        try {
            // The class is looked up by name on every call, not cached, so it only has to be
            // present at runtime.
            Class<?> clientUtilsClass = Class.forName(StringDecoder.decode(new byte[]{}, ""));
            // getMethod finds public methods only, so the target must be a public method taking
            // (Context, String, String).
            Method method = clientUtilsClass.getMethod(StringDecoder.decode(new byte[]{}, ""), Context.class, String.class, String.class);
            // A null receiver means the method is invoked as static; it receives the context from
            // SdkConfig, the combined message and the normalized network name.
            method.invoke(null, SdkConfig.getContext(), message, networkName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void logTrackingEvent(String adType, String eventType) {
    }
}
