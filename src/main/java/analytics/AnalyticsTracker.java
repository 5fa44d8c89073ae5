/*
 * Implements TrackingBackend by putting each event into an EventQueue, which the constructor
 * initialises before any dispatch can run. It accepts events only while enabled and ignores
 * dispatch's flush argument. Every lifecycle hook and flush goes through send, which asks the
 * queue to schedule a message with argument 1, also only while enabled.
 */
package analytics;

import app.payload.JsonSerializable;

/** The backend that queues the events and has the EventQueue send them. */
class AnalyticsTracker implements TrackingBackend {
	private final EventQueue queue = new EventQueue();
	/**
	 * Volatile, so a change from setEnabled on one thread is seen by dispatch and send on another;
	 * events dispatched while off are dropped, not held.
	 */
	private volatile boolean enabled = true;

	AnalyticsTracker() {
		queue.init();
	}

	@Override
	public void dispatch(String val, JsonSerializable payload, boolean flush) {
		if (enabled) {
			queue.enqueue(val, payload);
		}
	}

	@Override
	public void flush() {
		send();
	}

	@Override
	public void onPause() {
		send();
	}

	@Override
	public void onResume() {
		send();
	}

	@Override
	public void onSessionReady() {
		send();
	}

	@Override
	public void onTick() {
		send();
	}

	@Override
	public void setEnabled(boolean enable) {
		enabled = enable;
	}

	private void send() {
		if (enabled) {
			queue.scheduleMessage(1);
		}
	}
}
