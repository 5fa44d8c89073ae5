/*
 * Holds one event's key and payload, both fixed at construction, and takes createdAt from the wall
 * clock when the object is built. The separate timestamp field is the only mutable state and reads
 * 0 until setTimestamp is called.
 */
package analytics;

import app.payload.JsonSerializable;

/** One queued event: its kind, payload, creation time and sequence number (0 until numbered). */
class QueuedEvent {
	private final String key;
	private final JsonSerializable callback;
	private final long createdAt = System.currentTimeMillis();
	private long timestamp;

	QueuedEvent(String key, JsonSerializable callback) {
		this.key = key;
		this.callback = callback;
	}

	String getKey() {
		return key;
	}

	JsonSerializable getCallback() {
		return callback;
	}

	long getCreatedAt() {
		return createdAt;
	}

	long getTimestamp() {
		return timestamp;
	}

	void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
