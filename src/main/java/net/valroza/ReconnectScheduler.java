/*
 * Drives reconnection of ConnectionManager from events that arrive through EventBus:
 * connection-state changes, network changes, explicit reconnect checks and idle notices. After a
 * DISCONNECTED state it schedules a retry with exponential backoff on a main-looper Handler, and a
 * CONNECTED state resets the counters. A network change or refresh resets the backoff and tries to
 * connect at once. scheduleDelayedReconnect sets pendingDelay, and while it is nonzero both
 * scheduleBackoff and tryConnect return early, until delayedReconnectTask clears it. init must run
 * first, to register the listeners and record the current network state that handleNetworkChange
 * compares against.
 */
package net.valroza;

import app.metrics.EnvironmentChecker;

import android.os.Handler;
import android.os.Looper;

import app.store.SdkConfig;

import analytics.Tracker;

import app.util.DeviceInfo;

import events.EventBus;
import events.EventListener;
import events.EventType;

public class ReconnectScheduler implements EventListener {
        private static ReconnectScheduler instance = null;
        /**
         * Last network availability and type recorded by init or handleNetworkChange, used to
         * detect a real change.
         */
        private boolean networkAvailable;
        private int networkType;
        /**
         * Seconds of a forced delay set by scheduleDelayedReconnect; nonzero blocks every connect
         * attempt.
         */
        private int pendingDelay;
        /**
         * Bound to the main looper, so both tasks run on the main thread.
         */
        private Handler mHandler = new Handler(Looper.getMainLooper());
        private boolean reconnectPending = false;
        /**
         * attemptCount and backoffSeconds are the backoff state; reset puts them back to 0 and 1.
         */
        private int attemptCount = 0;
        private int backoffSeconds = 1;
        Runnable reconnectTask = new Runnable() {
                @Override
                public void run() {
                        tryConnect();
                }
        };
        /**
         * Ends a forced delay: pendingDelay must be cleared before tryConnect, which otherwise
         * returns early.
         */
        Runnable delayedReconnectTask = new Runnable() {
                @Override
                public void run() {
                        pendingDelay = 0;
                        reset();
                        tryConnect();
                }
        };

        /**
         * Creates the single instance on first call.
         */
        public static ReconnectScheduler getInstance() {
                if (instance == null) {
                        instance = new ReconnectScheduler();
                }
                return instance;
        }

        public void init() {
                EventBus.getInstance().register(this, EventType.NETWORK_CHANGED);
                EventBus.getInstance().register(this, EventType.CONNECTION_STATE);
                EventBus.getInstance().register(this, EventType.RECONNECT_CHECK);
                EventBus.getInstance().register(this, EventType.IDLE);
                networkAvailable = DeviceInfo.isNetworkAvailable(SdkConfig.getContext());
                networkType = DeviceInfo.getNetworkType(SdkConfig.getContext());
                // Clears any backoff left from before init.
                reset();
        }

        public void reset() {
                // Cancels only the backoff task; a posted delayedReconnectTask stays scheduled.
                mHandler.removeCallbacks(reconnectTask);
                reconnectPending = false;
                attemptCount = 0;
                backoffSeconds = 1;
        }

        @Override
        public void onEvent(EventType type, Object payload) {
                switch (type) {
                        case CONNECTION_STATE:
                                onConnectionState((ConnectionManager.ConnectionState) payload);
                                break;
                        case NETWORK_CHANGED:
                                handleNetworkChange((Boolean) payload);
                                break;
                        case RECONNECT_CHECK:
                                reconnectIfDisconnected();
                                break;
                        case IDLE:
                                onIdle();
                                break;
                        default:
                                break;
                }
        }

        /**
         * Connects on a RECONNECT_CHECK event only when ConnectionManager reports no connection.
         */
        private void reconnectIfDisconnected() {
                if (!ConnectionManager.getInstance().isConnected()) {
                        tryConnect();
                }
        }

        private void onConnectionState(ConnectionManager.ConnectionState state) {
                switch (state) {
                        case CONNECTED:
                                reset();
                                // Clears the forced-delay flag, but delayedReconnectTask is not
                                // removed and still runs when due.
                                pendingDelay = 0;
                                break;
                        case DISCONNECTED:
                                // When the environment reports an opt-out, tracking is turned off
                                // before retrying.
                                if (EnvironmentChecker.getInstance().isOptedOut()) {
                                        Tracker.setEnabled(false);
                                }
                                scheduleBackoff();
                                break;
                        default:
                                break;
                }
        }

        private void scheduleBackoff() {
                // A forced delay takes precedence over backoff retries.
                if (isDelayPending()) {
                        return;
                }
                ConnectionManager.ConnectionState state = ConnectionManager.getInstance().getState();
                // Ordinals 1, 3 and 5 of ConnectionState skip scheduling; every other state gets a
                // retry.
                switch (state.ordinal()) {
                        case 1:
                        case 3:
                        case 5:
                                return;
                        default:
                                // Exponential backoff, capped at 60 seconds
                                attemptCount++;
                                // The first attempt keeps 1 s; later ones double, so delays run 1,
                                // 2, 4, 8, 16, 32, then 64 is capped to 60 and stays there.
                                if (attemptCount > 1) {
                                        backoffSeconds *= 2;
                                        if (backoffSeconds > 60) {
                                                backoffSeconds = 60;
                                        }
                                }

                                // Removing first keeps only one backoff task queued, so repeated
                                // DISCONNECTED states do not stack retries.
                                mHandler.removeCallbacks(reconnectTask);
                                mHandler.postDelayed(reconnectTask, backoffSeconds * 1000);
                }
        }

        private void tryConnect() {
                if (isDelayPending()) {
                        return;
                }
                // Skips silently when connecting is disabled in SdkConfig or no network is
                // available; the backoff counters are left as they are.
                if (SdkConfig.connectEnabled && DeviceInfo.isNetworkAvailable(SdkConfig.getContext())) {
                        // Drops any queued backoff retry so it does not start a second connect.
                        mHandler.removeCallbacks(reconnectTask);
                        ConnectionManager.getInstance().connect();
                }
        }

        private void handleNetworkChange(boolean available) {
                int currentType = DeviceInfo.getNetworkType(SdkConfig.getContext());
                // Reconnects only when the network is up and it either just came up, changed type
                // (for example Wi-Fi to cellular while staying available), or the connection is
                // down.
                if (available && (available != networkAvailable || currentType != networkType || ConnectionManager.getInstance().isDisconnected())) {
                        reset();
                        tryConnect();
                }
                // Recorded on every event, including when the network is lost, so the next event
                // compares against the latest state.
                networkAvailable = available;
                networkType = DeviceInfo.getNetworkType(SdkConfig.getContext());
        }

        /**
         * For example 30 sets pendingDelay to 30 and runs the task after 30000 ms; 0 posts it
         * immediately and blocks nothing.
         */
        public void scheduleDelayedReconnect(int delaySeconds) {
                pendingDelay = delaySeconds;
                mHandler.removeCallbacks(delayedReconnectTask);
                mHandler.postDelayed(delayedReconnectTask, pendingDelay * 1000);
        }

        boolean isDelayPending() {
                return pendingDelay != 0;
        }

        /**
         * Uses the last recorded availability rather than querying the device again.
         */
        public void onNetworkRefresh() {
                if (networkAvailable) {
                        reset();
                        tryConnect();
                }
        }

        private void onIdle() {
        }
}
