/*
 * Buffers analytics events and uploads them in batches on a dedicated handler thread. enqueue adds
 * an event under a lock and posts message 1, and the handler answers by running flush, which
 * drains the queue and sends it unless the device is offline or there is no uid. Each event gets a
 * sequence number from a persisted counter; when the counter is 0, the uid is first registered to
 * obtain a starting value. Failed uploads put the batch back at the front of the queue, and status
 * -1 resets the counter and requeues only the events numbered in that batch. init must run before
 * enqueue, because scheduleMessage uses the handler without a null check.
 */
package analytics;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.appsflyer.AppLog;

import app.payload.JsonSerializable;
import app.billing.AppUtils;
import app.store.SdkConfig;
import codec.StringDecoder;

class EventQueue {
    private static String TAG = StringDecoder.decode(new byte[]{}, "");
    /**
     * Guarded by its own monitor, because callers of enqueue and the handler thread both touch it.
     */
    private final List<QueuedEvent> pendingEvents = new LinkedList<QueuedEvent>();
    private HandlerThread handlerThread;
    private Handler handler;
    private Context mContext;

    /**
     * Captures the SdkConfig context once, so SdkConfig must already hold it when the queue is
     * built.
     */
    EventQueue() {
        mContext = SdkConfig.getContext();
    }

    public void init() {
        handlerThread = new HandlerThread(StringDecoder.decode(new byte[]{}, ""));
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only message 1 triggers a flush; other codes are ignored.
                if (msg.what == 1) {
                    flush();
                }
            }
        };
    }

    /**
     * Drops queued flush messages and stops the thread. Events still in pendingEvents stay in
     * memory and are not sent.
     */
    void close() {
        if (handler != null) handler.removeCallbacksAndMessages(null);
        if (handlerThread != null) handlerThread.quit();
    }

    void enqueue(String key, JsonSerializable callback) {
        synchronized (pendingEvents) {
            pendingEvents.add(new QueuedEvent(key, callback));
        }
        AppLog.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        scheduleMessage(1);
    }

    /**
     * Removing before sending collapses repeated requests into one pending message, so many
     * enqueue calls before the handler runs lead to a single flush of all events.
     */
    void scheduleMessage(int what) {
        handler.removeMessages(what);
        handler.sendEmptyMessage(what);
    }

    /**
     * Runs on the handler thread. When offline or when the uid is empty, events stay queued, and
     * the next enqueue triggers another attempt.
     */
    private void flush() {
        if (!DeviceUtils.isNetworkAvailable(mContext) || TextUtils.isEmpty(Identity.getUid())) {
            AppLog.v(TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        List<QueuedEvent> list;
        synchronized (pendingEvents) {
            if (pendingEvents.size() == 0) return;
            // Copying and clearing under the lock lets new enqueue calls proceed into the empty
            // list while the network request runs.
            list = new LinkedList<QueuedEvent>(pendingEvents);
            pendingEvents.clear();
        }
        sendBatch(list);
    }

    private void sendBatch(List<QueuedEvent> batch) {
        List<QueuedEvent> unsavedEvents = new LinkedList<QueuedEvent>();
        // find unsaved events
        for (QueuedEvent event : batch) {
            // A timestamp of 0 marks events not yet numbered. They are recorded before
            // buildPayload numbers them, so that status -1 can undo exactly those events.
            if (event.getTimestamp() == 0) unsavedEvents.add(event);
        }
        JSONObject payload = buildPayload(batch);
        if (payload == null) {
            AppLog.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            synchronized (pendingEvents) {
                // Inserting at index 0 keeps older events ahead of any enqueued in the meantime.
                pendingEvents.addAll(0, batch);
            }
            return;
        }

        String postData = payload.toString();
        AppLog.v(TAG, StringDecoder.decode(new byte[]{}, "") + postData);
        String response = AppUtils.postRequest(buildUrl(StringDecoder.decode(new byte[]{}, "")), postData);
        if (response == null) {
            AppLog.v(TAG, StringDecoder.decode(new byte[]{}, "") + postData);
            // re-queue
            synchronized (pendingEvents) {
                pendingEvents.addAll(0, batch);
            }
            return;
        }

        try {
            JSONObject json = new JSONObject(response);
            int status = json.getInt(StringDecoder.decode(new byte[]{}, ""));
            AppLog.v(TAG, StringDecoder.decode(new byte[]{}, "") + response);
            if (status != 0) Log.e(TAG, StringDecoder.decode(new byte[]{}, "") + response);
            // On -1 the counter goes to 0, forcing re-registration on the next send, and the
            // events numbered in this batch are reset and requeued. Events numbered before this
            // batch are not requeued. Any other non-zero status leaves the batch dropped after
            // logging.
            if (status == -1) {
                // reset timestamps and requeue
                saveCounter(0);
                for (QueuedEvent unsaved : unsavedEvents) {
                    unsaved.setTimestamp(0);
                }
                synchronized (pendingEvents) {
                    pendingEvents.addAll(0, unsavedEvents);
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the upload body and assigns sequence numbers. With a stored counter of 0 it registers
     * the uid synchronously on this thread and takes the counter from the response (optLong gives
     * 0 if it is absent). Example: counter 5 and three unnumbered events gives them 6, 7 and 8,
     * stores 8, and writes 6 as the batch's first number. Events retried with numbers keep them.
     */
    private JSONObject buildPayload(List<QueuedEvent> batch) {
        String uid = Identity.getUid();
        int timestamp = AppUtils.currentUnixTime();
        JSONArray eventList = new JSONArray();
        JSONObject pair = new JSONObject();
        try {
            long counter = loadCounter();
            // if uid not register
            if (counter == 0) {
                JSONObject register = new JSONObject();
                register.put(StringDecoder.decode(new byte[]{}, ""), uid);
                AppLog.v(TAG, StringDecoder.decode(new byte[]{}, ""));
                // sync postRequest
                String response = AppUtils.postRequest(buildUrl(StringDecoder.decode(new byte[]{}, "")), register.toString());
                if (response == null) {
                    AppLog.e(TAG, StringDecoder.decode(new byte[]{}, ""));
                    return null;
                }
                // register uid
                JSONObject responseObj = new JSONObject(response);
                int status = responseObj.optInt(StringDecoder.decode(new byte[]{}, ""));
                if (status != 0) {
                    AppLog.e(TAG, StringDecoder.decode(new byte[]{}, "") + status);
                    return null;
                }
                counter = responseObj.optLong(StringDecoder.decode(new byte[]{}, ""));
            }

            // The first number this batch could assign; it is written even when every event
            // already has a number.
            long nextCounter = counter + 1;
            pair.put(StringDecoder.decode(new byte[]{}, ""), nextCounter);
            AppLog.v(TAG, StringDecoder.decode(new byte[]{}, "") + nextCounter + StringDecoder.decode(new byte[]{}, "") + batch.size());
            // payload
            for (QueuedEvent event : batch) {
                if (event.getTimestamp() == 0) {
                    counter++;
                    event.setTimestamp(counter);
                }

                JSONObject object = new JSONObject();
                object.put(StringDecoder.decode(new byte[]{}, ""), event.getTimestamp());
                object.put(StringDecoder.decode(new byte[]{}, ""), event.getCreatedAt());
                object.put(StringDecoder.decode(new byte[]{}, ""), event.getKey());
                object.put(StringDecoder.decode(new byte[]{}, ""), event.getCallback().toJson());
                eventList.put(object);
            }
            // save counter
            saveCounter(counter);
            pair.put(StringDecoder.decode(new byte[]{}, ""), timestamp);
            pair.put(StringDecoder.decode(new byte[]{}, ""), uid);
            pair.put(StringDecoder.decode(new byte[]{}, ""), eventList);

        } catch (JSONException je) {
            je.printStackTrace();
            return null;
        }
        return pair;
    }

    private long loadCounter() {
        // A stored value of 0 is the default and means the uid has not been registered yet.
        return AppUtils.getLong(mContext, StringDecoder.decode(new byte[]{}, ""), 0L);
    }

    private void saveCounter(long counter) {
        AppUtils.putLong(mContext, StringDecoder.decode(new byte[]{}, ""), counter);
    }

    private String buildUrl(String endPoint) {
        // The stored base defaults to empty, in which case the endpoint is used on its own.
        String apiBase = AppUtils.getString(mContext, StringDecoder.decode(new byte[]{}, ""), "");
        return apiBase + endPoint;
    }
}
