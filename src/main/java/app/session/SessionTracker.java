/*
 * Tracks app usage sessions by hooking activity lifecycle callbacks and reporting to a
 * SessionListener. Started and stopped activities are counted, and the session ends when the count
 * drops to zero. A resume while the session is inactive starts it again. Times come from a
 * wall-clock baseline advanced by elapsed realtime. A handler-posted heartbeat repeats every
 * heartbeatInterval seconds while the session is active, and page events are timed from each
 * resume to the matching pause. init must run first, and only its first call in the process takes
 * effect.
 */
package app.session;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import app.store.SdkConfig;
import app.store.PrefsUtil;
import analytics.Tracker;
import codec.StringDecoder;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SessionTracker {

	private final String TAG = StringDecoder.decode(new byte[]{}, "");

	/**
	 * Set in init from the app's debuggable flag; logDebug prints only when it is true.
	 */
	private boolean DEBUG = false;

	/**
	 * True from generateSession until endSession or the second broadcast branch clears it;
	 * heartbeatTask, endSession and reportPageEvent all check it.
	 */
	private boolean sessionActive = true;

	/**
	 * Decides whether generateSession creates a new id. Each resume sets it false, and it becomes
	 * true after a pause gap over 30 seconds or a heartbeat timeout.
	 */
	private boolean newSession = true;

	/**
	 * Static, so the init guard covers every instance in the process.
	 */
	private static boolean isInit = false;

	private boolean resumed = false;

	private boolean stopped = false;

	/**
	 * Synced time at which the current session started.
	 */
	private long sessionStartTime = 0;

	/**
	 * Elapsed realtime paired with baseWallTime to derive the synced time.
	 */
	private long baseElapsedTime = SystemClock.elapsedRealtime();

	private long baseWallTime = System.currentTimeMillis();

	/**
	 * Tracked activities.
	 */
	private List<Activity> activityStack = null;

	/**
	 * Rises in onActivityStarted and falls in onActivityStopped. Reaching zero means no activity
	 * is visible, so the session ends.
	 */
	private int activityCount = 0;

	private Activity currentActivity;

	/**
	 * Built in generateSession from the start time followed by a random number from 0 to 999. A
	 * start of 5000 with random 42 gives "500042".
	 */
	private String sessionId = StringDecoder.decode(new byte[]{}, "");

	/**
	 * Start time paired with sessionId; it stays unchanged when generateSession keeps the old id.
	 */
	private long reportedSessionStart = 0;

	private final Random random = new Random();

	/**
	 * Synced time of the last heartbeat or session start; the basis for heartbeat intervals and
	 * the timeout check.
	 */
	private long lastHeartbeatTime = 0;

	/**
	 * In seconds; handler delays multiply it by 1000, and the timeout adds 10 seconds.
	 */
	private long heartbeatInterval = 30;

	/**
	 * Maps an activity class name to its synced resume time; the entry is removed on pause to
	 * compute the page duration.
	 */
	private final Map<String, Long> resumeTimes = new LinkedHashMap<String, Long>();

	/**
	 * The listener is stored before startSession so that onSessionStart reaches it. The
	 * application context must be an Application because it is cast.
	 */
	public void init(Context context, SessionListener listener) {
		if (isInit) {
			Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
			return;
		}

		// Resets the clock baseline before startSession so sessionStartTime uses it.
		recordBaseTimes();

		receiver = new ActionReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(StringDecoder.decode(new byte[]{}, ""));
		intentFilter.addAction(StringDecoder.decode(new byte[]{}, ""));
		intentFilter.addAction(StringDecoder.decode(new byte[]{}, ""));
		context.getApplicationContext().registerReceiver(receiver,
				intentFilter);

		Application application = (Application) context.getApplicationContext();
		DEBUG = isDebug(context);
		if (activityStack != null) {
			activityStack.clear();
		}
		activityStack = new LinkedList<Activity>();
		this.listener = listener;

		startSession();
		registerLifecycleCallbacks(application);
		SdkConfig.getHandler().postDelayed(heartbeatTask,
				heartbeatInterval * 1000L);

		isInit = true;
	}

	/**
	 * Register the lifecyle callbacks for activities within your application.
	 */
	private void registerLifecycleCallbacks(Application application) {
		application
				.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
					@Override
					public void onActivityStopped(final Activity activity) {
						logDebug(StringDecoder.decode(new byte[]{}, "")
								+ activity.getComponentName().getClassName());
						activityCount--;
						if (activityCount == 0) {
							// When one activity opens another, the new one starts before the old
							// one stops, so the count stays above zero and only leaving the app
							// ends the session.
							endSession(StringDecoder.decode(new byte[]{}, ""));
						}
					}

					@Override
					public void onActivityStarted(Activity activity) {
						logDebug(StringDecoder.decode(new byte[]{}, "")
								+ activity.getComponentName().getClassName());
						activityCount++;
					}

					@Override
					public void onActivitySaveInstanceState(Activity activity,
							Bundle outState) {
					}

					@Override
					public void onActivityResumed(Activity activity) {
						try {
							if (listener != null) {
								listener.onActivityResumed(activity);
							}
							Log.v(StringDecoder.decode(new byte[]{}, ""),
									StringDecoder.decode(new byte[]{}, ""));
							// Reads the wall time saved by the last onActivityPaused. The default
							// of 0 makes the first resume look like a long gap.
							long lastPauseTime = PrefsUtil.getLong(
									SdkConfig.getContext(), StringDecoder.decode(new byte[]{}, ""), 0L);
							long timediff = System.currentTimeMillis()
									- lastPauseTime;
							Log.v(StringDecoder.decode(new byte[]{}, ""),
									StringDecoder.decode(new byte[]{}, "") + timediff);
							newSession = false;
							// For example, a pause at 100000 and a resume at 145000 give 45000,
							// which is over 30000, so the gap is reported and a new session id is
							// requested.
							if (timediff > 30 * 1000L) {
								Tracker.dispatchMap(StringDecoder.decode(new byte[]{}, ""),
										null, true, false);
								PrefsUtil.putLong(SdkConfig.getContext(),
										StringDecoder.decode(new byte[]{}, ""),
										System.currentTimeMillis());
								try {
									MobclickAgent
											.onEvent(
													SdkConfig.getContext(),
													StringDecoder.decode(new byte[]{}, ""));
									Log.v(StringDecoder.decode(new byte[]{}, ""),
											StringDecoder.decode(new byte[]{}, ""));
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Set only after the block above; if dispatchMap throws,
								// newSession stays false.
								newSession = true;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						String pageName = activity.getComponentName()
								.getClassName();
						logDebug(StringDecoder.decode(new byte[]{}, "") + pageName);
						resumeTimes.put(pageName, getSyncedTime());
						// Restarts the session after endSession or the broadcast cleared it; the
						// id is kept unless newSession is true.
						if (!sessionActive) {
							startSession();
						}
						// Right after a restart lastHeartbeatTime equals now, so this only
						// triggers when the session stayed active but heartbeats lapsed.
						checkSessionTimeout();

						if (activityCount < 0) {
							activityCount = 0;
						}
					}

					@Override
					public void onActivityPaused(final Activity activity) {
						try {
							if (listener != null) {
								listener.onActivityPaused(activity);
							}
							Log.v(StringDecoder.decode(new byte[]{}, ""),
									StringDecoder.decode(new byte[]{}, ""));
							// Wall-clock pause time, compared on the next resume to detect a gap
							// over 30 seconds.
							PrefsUtil.putLong(SdkConfig.getContext(),
									StringDecoder.decode(new byte[]{}, ""), System.currentTimeMillis());
						} catch (Exception e) {
						}

						String pageName = activity.getComponentName()
								.getClassName();
						logDebug(StringDecoder.decode(new byte[]{}, "") + pageName);
						// Reports the page duration and sends a heartbeat, which also reschedules
						// the next one.
						recordPageLeft(pageName);
						if (listener != null) {
							listener.onAllPaused();
						}
					}

					@Override
					public void onActivityDestroyed(final Activity activity) {
						logDebug(StringDecoder.decode(new byte[]{}, "")
								+ activity.getComponentName().getClassName());
					}

					@Override
					public void onActivityCreated(Activity activity,
							Bundle savedInstanceState) {
						logDebug(StringDecoder.decode(new byte[]{}, "")
								+ activity.getComponentName().getClassName());
					}
				});
	}

	/**
	 * Check for Android debug flag.
	 */
	private boolean isDebug(Context context) {
		return ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
	}

	private void logDebug(String msg) {
		if (!DEBUG) {
			return;
		}
		Log.v(TAG, msg);
	}

	/**
	 * Get the current top activity in the activity stack.
	 */
	private Activity getTopActivity() {
		if (activityStack != null && activityStack.size() > 0) {
			return activityStack.get(activityStack.size() - 1);
		}
		return null;
	}

	/**
	 * Remove the specified activity from stack.
	 */
	private boolean removeActivity(Activity activity) {
		if (activityStack != null && activityStack.size() > 0) {
			return activityStack.remove(activity);
		}
		return false;
	}

	private void recordBaseTimes() {
		baseElapsedTime = SystemClock.elapsedRealtime();
		baseWallTime = System.currentTimeMillis();
	}

	/**
	 * Get a 'synced' current time.
	 */
	private long getSyncedTime() {
		// Baseline wall time plus realtime elapsed since the baseline, so later wall-clock changes
		// do not shift it. For example, base wall 1000000, base elapsed 500 and now elapsed 2500
		// give 1002000.
		return baseWallTime
				+ (SystemClock.elapsedRealtime() - baseElapsedTime);
	}

	/**
	 * Start a new session.
	 */
	private void startSession() {
		logDebug(StringDecoder.decode(new byte[]{}, "") + sessionStartTime);
		if (listener != null) {
			listener.onSessionStart();
		}
		generateSession();
	}

	private void generateSession() {
		sessionStartTime = getSyncedTime();
		// Reseeds on every call from current wall and elapsed times before drawing the id suffix.
		random.setSeed(System.currentTimeMillis() + SystemClock.elapsedRealtime());
		if (newSession) {
			sessionId = "" + sessionStartTime + random.nextInt(1000);
			reportedSessionStart = sessionStartTime;
		}
		// Measures the first heartbeat interval and the timeout check from the session start.
		lastHeartbeatTime = sessionStartTime;
		sessionActive = true;
		scheduleHeartbeat();
	}

	private void checkSessionTimeout() {
		long now = getSyncedTime();
		long delta = now - lastHeartbeatTime;
		// With the default of 30, the timeout is 40000 ms; a last heartbeat at 0 and now 45000
		// start a new session.
		long timeout = (heartbeatInterval + 10) * 1000L;
		if (delta > timeout) {
			newSession = true;
			generateSession();
		}
	}

	/**
	 * Reports only once per active session. The duration counts from sessionStartTime, the latest
	 * generateSession, while the reported start is reportedSessionStart; the two differ when the
	 * id was reused.
	 */
	private void endSession(String action) {
		if (!sessionActive) {
			return;
		}
		long now = getSyncedTime();
		if (listener != null) {
			long timeDelta = now - sessionStartTime;
			logDebug(StringDecoder.decode(new byte[]{}, "") + action
					+ StringDecoder.decode(new byte[]{}, "") + timeDelta);
			listener.onSessionEnd(sessionId, reportedSessionStart, timeDelta);
		}
		sessionActive = false;
	}

	private void recordPageLeft(String activityName) {
		try {
			if (!TextUtils.isEmpty(activityName)) {
				// If the page was never recorded, remove returns null and unboxing throws. The
				// catch then drops the page event, but the heartbeat below is still sent.
				long resumetTime = resumeTimes.remove(activityName);
				long now = getSyncedTime();
				long duration = now - resumetTime;
				if (listener != null ) {
					reportPageEvent(sessionId, reportedSessionStart,
							activityName, resumetTime, duration);
				}
			}
		} catch (Exception e) {
		}
		// Runs even when no page event is reported, keeping the heartbeat chain alive.
		sendHeartbeat();
	}

	private void reportPageEvent(String sessionId, long reportedSessionStart,
			String pageName, long resumetTime, long duration) {
		// Page events are dropped while the session is inactive.
		if (!sessionActive) {
			return;
		}
		listener.onPageEvent(sessionId, reportedSessionStart, pageName,
				resumetTime, duration);
	}

	/**
	 * Returns without rescheduling when the session is inactive, so the chain stops until
	 * generateSession schedules it again.
	 */
	private final Runnable heartbeatTask = new Runnable() {

		public void run() {
			if (!sessionActive) {
				return;
			}
			sendHeartbeat();
		}
	};

	/**
	 * The interval is the time since the previous heartbeat, and lastHeartbeatTime then moves to
	 * now. The next run is scheduled even without a listener or after an exception.
	 */
	private void sendHeartbeat() {
		Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
		try {
			long now = getSyncedTime();
			if (listener != null) {
				long interval = now - lastHeartbeatTime;
				listener.onHeartbeat(sessionId, reportedSessionStart,
						lastHeartbeatTime, interval);
				lastHeartbeatTime = now;
				Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + interval);
			}
		} catch (Exception e) {
			Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
			e.printStackTrace();
		}
		scheduleHeartbeat();
	}

	private void scheduleHeartbeat() {
		try {
			// Removing the pending task first leaves only one queued run from this path.
			SdkConfig.getHandler().removeCallbacks(heartbeatTask);
		} catch (Exception e) {
		}
		try {
			SdkConfig.getHandler().postDelayed(heartbeatTask,
					heartbeatInterval * 1000L);
		} catch (Exception e) {
		}
	}

	private ActionReceiver receiver;

	private SessionListener listener;

	/**
	 * Handles the three actions registered in init. Only the second one changes state: it sends a
	 * final heartbeat if the session is active and then marks it inactive, so the next resume
	 * starts it again.
	 */
	private class ActionReceiver extends BroadcastReceiver {

		private String action = null;

		@Override
		public void onReceive(Context context, Intent intent) {
			action = intent.getAction();
			if (StringDecoder.decode(new byte[]{}, "").equals(action)) {
				Log.v(StringDecoder.decode(new byte[]{}, ""),
						StringDecoder.decode(new byte[]{}, ""));
			} else if (StringDecoder.decode(new byte[]{}, "").equals(action)) {
				Log.v(StringDecoder.decode(new byte[]{}, ""),
						StringDecoder.decode(new byte[]{}, ""));
				if (sessionActive) {
					sendHeartbeat();
				}
				sessionActive = false;
			} else if (StringDecoder.decode(new byte[]{}, "").equals(action)) {
			}
		}

	};

	private void reset() {

	}

	private void releaseApplication(Application application) {
	}
}
