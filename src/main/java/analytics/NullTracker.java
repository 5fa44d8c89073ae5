/*
 * Implements TrackingBackend with empty bodies, so events, flushes, lifecycle hooks and the enable
 * switch all have no effect and nothing is ever queued or sent.
 */
package analytics;

import app.payload.JsonSerializable;

/** The backend for a channel without analytics: it drops every event. */
class NullTracker implements TrackingBackend {

	@Override
	public void dispatch(String val, JsonSerializable payload, boolean flush) {
	}

	@Override
	public void flush() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onSessionReady() {
	}

	@Override
	public void onTick() {
	}

	@Override
	public void setEnabled(boolean enable) {
	}
}
