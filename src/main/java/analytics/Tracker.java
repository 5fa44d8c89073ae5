/*
 * Static front end that sends analytics events to one TrackingBackend and to two outside SDKs.
 * init sets up SdkConfig, records a start time, registers a session listener, picks the backend
 * and sends startup events. Each public track or record method wraps its arguments in a payload
 * and passes it through sendEventChecked to the backend's dispatch. Map and pair events may first
 * pass through EventFilter. The login and identify methods post work to the SdkConfig handler,
 * which saves a trimmed URL and ids in preferences and then calls onSessionReady. Until init has
 * created the backend, every other call only logs an error and drops its data.
 */
package analytics;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import app.store.PrefsUtil;
import app.store.SdkConfig;
import codec.StringDecoder;
import filter.EventFilter;
import app.payload.EventRecord;
import app.payload.IntAttribute;
import app.payload.JsonAttribute;
import app.payload.JsonSerializable;
import app.payload.MapAttribute;
import app.payload.TextAttribute;
import app.payload.TextProperty;
import app.session.SessionListener;
import app.session.SessionTracker;
import com.appsflyer.AttributionSdk;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Tracker {
	/**
	 * The single backend shared by every static method; it stays null until init assigns it, and
	 * no shown code sets it back to null.
	 */
	private static TrackingBackend tracker;
	private static String TAG = StringDecoder.decode(new byte[] {}, "");

	/**
	 * Forwards the name to the attribution SDK, printing and swallowing any exception so a failure
	 * there never reaches the caller.
	 */
	private static void trackEvent(String eventName) {
		try {
			AttributionSdk.trackEvent(eventName);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public static void init(Application application) {
		init(application, StringDecoder.decode(new byte[] {}, ""));
	}

	/**
	 * SdkConfig.init runs on every call, but once a backend exists the method returns at once, so
	 * the listener and startup events are not repeated.
	 */
	public static void init(Application application, final String str) {
		SdkConfig.init(application);
		if (tracker != null) {
			return;
		}
		Log.v(TAG, StringDecoder.decode(new byte[] {}, ""));
		PrefsUtil.putLong(SdkConfig.getContext(), StringDecoder.decode(new byte[] {}, ""), System.currentTimeMillis());
		try {
			// The listener is registered before the backend is chosen below, which is why its
			// callbacks check tracker for null.
			new SessionTracker().init(application, new SessionListener() {
				@Override
				public void onSessionStart() {
					if (Tracker.tracker != null) {
						Tracker.tracker.onTick();
					}
				}

				@Override
				public void onActivityResumed(Activity activity) {
				}

				@Override
				public void onSessionEnd(String sessionId, long start, long duration) {
					try {
						// Casting to int truncates the duration, and values above
						// Integer.MAX_VALUE wrap around.
						MobclickAgent.onEventValue(SdkConfig.getContext(), StringDecoder.decode(new byte[] {}, ""), new HashMap<String, String>(), (int) duration);
					} catch (Exception exception) {
						exception.printStackTrace();
					}
				}

				@Override
				public void onActivityPaused(Activity activity) {
				}

				@Override
				public void onPageEvent(String sessionId, long sessionStartTime, String page, long timestamp, long duration) {
				}

				@Override
				public void onHeartbeat(String sessionId, long sessionStartTime, long lastHeartbeatTime, long interval) {
					// The three steps sit in separate try blocks, so a failure in one does not
					// stop the others.
					try {
						MobclickAgent.onEventValue(SdkConfig.getContext(), StringDecoder.decode(new byte[] {}, ""), new HashMap<String, String>(), (int) interval);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					try {
						MobclickAgent.onEvent(SdkConfig.getContext(), StringDecoder.decode(new byte[] {}, ""));
					} catch (Exception exception) {
						;
					}

					try {
						HashMap<String, Object> map = new HashMap<String, Object>();
						JSONObject jsonObj = new JSONObject();
						jsonObj.put(StringDecoder.decode(new byte[] {}, ""), sessionId);
						jsonObj.put(StringDecoder.decode(new byte[] {}, ""), sessionStartTime);
						jsonObj.put(StringDecoder.decode(new byte[] {}, ""), lastHeartbeatTime);
						// duration in seconds
						jsonObj.put(StringDecoder.decode(new byte[] {}, ""), (double) interval / 1000.0D);
						map.put(StringDecoder.decode(new byte[] {}, ""), jsonObj);
						// Sent with flush true and filtered false, so heartbeats skip EventFilter
						// and are flushed at once.
						Tracker.dispatchMap(StringDecoder.decode(new byte[] {}, ""), map, true, false);
						Log.v(Tracker.TAG, StringDecoder.decode(new byte[] {}, "") + (double) interval / 1000.0D);
					} catch (Exception e) {
						;
					}
				}

				@Override
				public void onAllPaused() {
					Tracker.onPause();
				}
			});
		} catch (Exception e) {
			;
		}

		try {
			// TextUtils.equals is null-safe, so a null str takes the AnalyticsTracker branch
			// unless the decoded value is also null.
			if (TextUtils.equals(str, StringDecoder.decode(new byte[] {}, ""))) {
				tracker = new NullTracker();
				Log.v(TAG, StringDecoder.decode(new byte[] {}, "") + str);
			} else {
				tracker = new AnalyticsTracker();
				Log.v(TAG, StringDecoder.decode(new byte[] {}, "") + str);
			}
		} catch (Exception e) {
			;
		}

		try {
			// Double-brace initialization creates an anonymous HashMap subclass that holds two
			// fixed entries; the map is sent unfiltered and without flushing.
			HashMap<String, Object> properties = new HashMap<String, Object>() {
				{
					this.put(StringDecoder.decode(new byte[] {}, ""), StringDecoder.decode(new byte[] {}, ""));
					this.put(StringDecoder.decode(new byte[] {}, ""), StringDecoder.decode(new byte[] {}, ""));
				}
			};
			Tracker.dispatchMap(StringDecoder.decode(new byte[] {}, ""), properties, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Sends a named event with a null map and forces a flush.
		Tracker.dispatchMap(StringDecoder.decode(new byte[] {}, ""), (Map) null, true, false);

		try {
			MobclickAgent.onEvent(SdkConfig.getContext(), StringDecoder.decode(new byte[] {}, ""));
			Log.v(TAG, StringDecoder.decode(new byte[] {}, ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void trackMetric(String category, String action, String label, String state, String value, double duration) {
		Tracker.trackMetricDetailed(category, action, label, state, value, duration, null, null, null, null);
	}

	/**
	 * The float is widened to double, so 0.1f arrives as 0.10000000149011612.
	 */
	public static void trackMetricFloat(String category, String action, String label, String state, String value, float duration) {
		Tracker.trackMetricDetailed(category, action, label, state, value, duration, null, null, null, null);
	}

	/**
	 * Goes through sendEvent, so metric events are always dispatched with flush true, and the four
	 * extras are null when the shorter overloads are used.
	 */
	public static void trackMetricDetailed(String category, String action, String label, String state, String value, double duration, String extra1, String extra2, String extra3, String extra4) {
		if (tracker == null) {
			Log.e(TAG, StringDecoder.decode(new byte[] {}, ""));
		} else {
			Log.v(TAG, StringDecoder.decode(new byte[] {}, "") + category + StringDecoder.decode(new byte[] {}, "") + action + StringDecoder.decode(new byte[] {}, "") + value + StringDecoder.decode(new byte[] {}, "") + duration);
			Tracker.sendEvent(StringDecoder.decode(new byte[] {}, ""), new EventRecord(category, action, label, state, value, duration, extra1, extra2, extra3, extra4));
		}
	}

	public static void trackCount(String name, int value) {
		Tracker.recordCount(name, value, false);
	}

	/**
	 * Null or empty names are logged and dropped, while any other name is also reported to the
	 * attribution SDK.
	 */
	public static void recordCount(String name, int value, boolean flush) {
		if (tracker == null) {
			Log.e(TAG, StringDecoder.decode(new byte[] {}, ""));
		} else {
			Log.v(TAG, StringDecoder.decode(new byte[] {}, "") + name);
			if (!TextUtils.isEmpty(name)) {
				Tracker.sendEventChecked(StringDecoder.decode(new byte[] {}, ""), new IntAttribute(name, value), flush);
				Tracker.trackEvent(name);
			}
		}
	}

	public static void trackLabel(String name, String text) {
		Tracker.recordLabel(name, text, false);
	}

	public static void recordLabel(String name, String text, boolean flush) {
		if (tracker == null) {
			Log.e(TAG, StringDecoder.decode(new byte[] {}, ""));
		} else {
			Log.v(TAG, StringDecoder.decode(new byte[] {}, "") + name);
			if (!TextUtils.isEmpty(name)) {
				Tracker.sendEventChecked(StringDecoder.decode(new byte[] {}, ""), new TextAttribute(name, text), flush);
				// Unlike recordCount, the name reaches the attribution SDK only when it ends with
				// the decoded suffix.
				if (name.endsWith(StringDecoder.decode(new byte[] {}, ""))) {
					Tracker.trackEvent(name);
				}
			}
		}
	}

	public static void trackMap(String name, Map<String, Object> map) {
		Tracker.sendMap(name, map, false);
	}

	public static void sendMap(String name, Map<String, Object> map, boolean flush) {
		Tracker.dispatchMap(name, map, flush, true);
	}

	/**
	 * When filtered is true, EventFilter.allowsMap decides, and a rejected map is logged and
	 * dropped; init and the heartbeat pass false to skip this check.
	 */
	public static void dispatchMap(String name, Map<String, Object> map, boolean flush, boolean filtered) {
		if (tracker == null) {
			Log.e(TAG, StringDecoder.decode(new byte[] {}, ""));
		} else {
			Log.v(TAG, StringDecoder.decode(new byte[] {}, ""));
			if (!TextUtils.isEmpty(name)) {
				if (filtered && !EventFilter.getInstance().allowsMap(name, map)) {
					Log.v(TAG, StringDecoder.decode(new byte[] {}, "") + name);
				} else {
					Tracker.sendEventChecked(StringDecoder.decode(new byte[] {}, ""), new MapAttribute(name, map), flush);
				}
			}
		}
	}

	public static void trackJson(String name, JSONObject json) {
		dispatchJson(name, json, false);
	}

	/**
	 * Unlike the other senders, this one does not check the name for emptiness before dispatching.
	 */
	public static void dispatchJson(String name, JSONObject json, boolean flush) {
		if (tracker == null) {
			Log.e(TAG, StringDecoder.decode(new byte[] {}, ""));
		} else {
			Log.v(TAG, StringDecoder.decode(new byte[] {}, ""));
			Tracker.sendEventChecked(StringDecoder.decode(new byte[] {}, ""), new JsonAttribute(name, json), flush);
		}
	}

	public static void trackPair(String name, String value) {
		Tracker.recordPair(name, value, false);
	}

	/**
	 * Pairs are always checked by EventFilter.allowsPair; only allowed ones are dispatched.
	 */
	public static void recordPair(String name, String value, boolean flush) {
		if (tracker == null) {
			Log.e(TAG, StringDecoder.decode(new byte[] {}, ""));
		} else {
			Log.v(TAG, StringDecoder.decode(new byte[] {}, ""));
			if (!TextUtils.isEmpty(name)) {
				if (!EventFilter.getInstance().allowsPair(name, value)) {
					Log.v(TAG, StringDecoder.decode(new byte[] {}, "") + name);
				} else {
					Tracker.sendEventChecked(StringDecoder.decode(new byte[] {}, ""), new TextProperty(name, value), flush);
				}
			}
		}
	}

	public static void trackText(String name, String json) {
		Tracker.recordText(name, json, false);
	}

	public static void recordText(String name, String json, boolean flush) {
		if (tracker == null) {
			Log.e(TAG, StringDecoder.decode(new byte[] {}, ""));
		} else {
			Log.v(TAG, StringDecoder.decode(new byte[] {}, ""));

			// If the text is not valid JSON, the JSONException is printed and the event is lost.
			try {
				Tracker.dispatchJson(name, new JSONObject(json), flush);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private static void sendEvent(String name, JsonSerializable record) {
		Tracker.sendEventChecked(name, record, true);
	}

	/**
	 * Every payload passes through this last check before the backend's dispatch.
	 */
	private static void sendEventChecked(String name, JsonSerializable payload, boolean flush) {
		if (tracker == null) {
			Log.e(TAG, StringDecoder.decode(new byte[] {}, ""));
		} else {
			tracker.dispatch(name, payload, flush);
		}
	}

	/**
	 * Does nothing before init rather than logging an error.
	 */
	public static void flush() {
		if (tracker == null) {
			return;
		}
		tracker.flush();
	}

	/**
	 * Both arguments must be non-empty; the work is then posted to the SdkConfig handler, so it
	 * runs later on that handler's thread.
	 */
	public static void onLoginSuccess(final String uid, final String analyticsUrl) {
		if (tracker == null) {
			Log.e(TAG, StringDecoder.decode(new byte[] {}, ""));
		} else if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(analyticsUrl)) {
			Log.v(TAG, StringDecoder.decode(new byte[] {}, ""));
			SdkConfig.getHandler().post(new Runnable() {
				@Override
				public void run() {
					com.appsflyer.AppLog.v(Tracker.TAG, StringDecoder.decode(new byte[] {}, "") + uid + StringDecoder.decode(new byte[] {}, "") + analyticsUrl);
					String url = analyticsUrl;
					// drop a trailing slash
					if (analyticsUrl.charAt(url.length() - 1) == 47) {
						url = url.substring(0, url.length() - 1);
					}

					// The trimmed URL is saved before the replace below, so preferences hold both
					// the trimmed and the replaced forms.
					PrefsUtil.putString(SdkConfig.getContext(), StringDecoder.decode(new byte[] {}, ""), url);
					url = url.replace(StringDecoder.decode(new byte[] {}, ""), StringDecoder.decode(new byte[] {}, ""));
					com.appsflyer.AppLog.v(Tracker.TAG, StringDecoder.decode(new byte[] {}, "") + url);
					PrefsUtil.putString(SdkConfig.getContext(), StringDecoder.decode(new byte[] {}, ""), uid);
					PrefsUtil.putString(SdkConfig.getContext(), StringDecoder.decode(new byte[] {}, ""), url);
					// The backend is told the session is ready only after all three values are
					// saved.
					Tracker.tracker.onSessionReady();
				}
			});
		} else {
			Log.e(TAG, StringDecoder.decode(new byte[] {}, ""));
		}
	}

	public static void init() {
	}

	/**
	 * Requires a positive count and a non-empty token and URL, then does its work on the handler
	 * thread, as onLoginSuccess does.
	 */
	public static void onUserIdentified(final long approxParticipants, final String token, final String analyticsUrl) {
		if (tracker == null) {
			Log.e(TAG, StringDecoder.decode(new byte[] {}, ""));
		} else if (approxParticipants > 0L && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(analyticsUrl)) {
			Log.v(TAG, StringDecoder.decode(new byte[] {}, ""));
			SdkConfig.getHandler().post(new Runnable() {
				@Override
				public void run() {
					// The token is written as "***" so it never appears in the log.
					com.appsflyer.AppLog.v(Tracker.TAG, StringDecoder.decode(new byte[] {}, "") + approxParticipants + StringDecoder.decode(new byte[] {}, "") + "***" + StringDecoder.decode(new byte[] {}, "") + analyticsUrl);
					String url = analyticsUrl;
					// drop a trailing slash
					if (analyticsUrl.charAt(url.length() - 1) == 47) {
						url = url.substring(0, url.length() - 1);
					}

					// Two replacements follow in order: the first removes a decoded substring, and
					// the second swaps another one.
					url = url.replace(StringDecoder.decode(new byte[] {}, ""), "");
					url = url.replace(StringDecoder.decode(new byte[] {}, ""), StringDecoder.decode(new byte[] {}, ""));
					com.appsflyer.AppLog.v(Tracker.TAG, StringDecoder.decode(new byte[] {}, "") + url);
					PrefsUtil.putString(SdkConfig.getContext(), StringDecoder.decode(new byte[] {}, ""), url);
					PrefsUtil.putLong(SdkConfig.getContext(), StringDecoder.decode(new byte[] {}, ""), approxParticipants);
					PrefsUtil.putString(SdkConfig.getContext(), StringDecoder.decode(new byte[] {}, ""), token);
					// Called after the URL, count and token are saved, so the backend can read
					// them.
					Tracker.tracker.onSessionReady();
				}
			});
		} else {
			Log.e(TAG, StringDecoder.decode(new byte[] {}, ""));
		}
	}

	public static void setEnabled(boolean enabled) {
		// The request is logged before the null check, so it appears even when the backend does
		// not exist yet.
		Log.v(TAG, StringDecoder.decode(new byte[] {}, "") + enabled);
		if (tracker == null) {
			Log.e(TAG, StringDecoder.decode(new byte[] {}, ""));
		} else {
			tracker.setEnabled(enabled);
		}
	}

	private static void onResume() {
		Log.v(TAG, StringDecoder.decode(new byte[] {}, ""));
		if (tracker != null) {
			tracker.onResume();
		}
	}

	/**
	 * Reached from the session listener's onAllPaused; it logs an error if no backend exists yet.
	 */
	private static void onPause() {
		Log.v(TAG, StringDecoder.decode(new byte[] {}, ""));
		if (tracker == null) {
			Log.e(TAG, StringDecoder.decode(new byte[] {}, ""));
		} else {
			tracker.onPause();
		}
	}

	public static void setLogDebug(boolean enabled) {
	}
}
