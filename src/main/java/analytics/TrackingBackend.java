/*
 * Backend contract used by Tracker to deliver payloads and receive session and lifecycle signals.
 */
package analytics;

import app.payload.JsonSerializable;

public interface TrackingBackend {
	/**
	 * The flush flag asks the backend to send this payload without waiting.
	 */
	void dispatch(String val, JsonSerializable payload, boolean flush);

	void flush();

	void onPause();

	void onResume();

	void onSessionReady();

	void onTick();
	
	void setEnabled(boolean enable);
}
