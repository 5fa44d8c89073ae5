package app.session;

import android.app.Activity;

public interface SessionListener {

	/**
	 * Invoked on session start.
	 */
	public void onSessionStart();

	/**
	 * Invoked on session end.
	 */
	public void onSessionEnd(String sessionId, long sessionStartTime,
			long duration);

	/**
	 * Invoked when heart beat taken.
	 */
	public void onHeartbeat(String sessionId, long sessionStartTime,
			long lastHeartbeatTime, long interval);

	public void onPageEvent(String sessionId, long sessionStartTime,
			String pageId, long timestamp, long duration);

	public void onAllPaused();

	public void onActivityPaused(Activity activity);

	public void onActivityResumed(Activity activity);
}
