/*
 * Posters and listeners must agree on each type's data; for example, CONNECTION_STATE carries a
 * ConnectionState and SYNC carries null.
 */
package events;

/** The kinds of events that go over the EventBus. */
public enum EventType {
    SOCKET_OPEN,
    SOCKET_MESSAGE,
    SOCKET_CLOSED,
    SOCKET_FAILURE,
    NETWORK_CHANGED,
    CONNECTION_STATE,
    RECONNECT_CHECK,
    IDLE,
    REPLY,
    BILLING,
    SYNC,
    STATE_CHANGED,
    RESPONSE,
    LOCAL_ACTION,
    CLOCK_TICK,
    SERVER_MESSAGE,
    SERVER_TIME,
    ON_RESUME,
    ON_PAUSE
}
