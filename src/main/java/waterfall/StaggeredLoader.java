/*
 * Launches one fetch per slot in score order, spacing the launches with main-thread delays that
 * grow each step, and keeps the first successful response. On success it stops further launches
 * and cancels and clears every other slot. It then sets a weight for the winner unless the winner
 * was launched first, saves history and reports to the manager. Errors and failures only check
 * whether every slot has failed.
 */
package waterfall;

import android.os.Handler;
import android.os.Looper;

import http.Request;
import http.RequestListener;
import http.Response;

import codec.StringDecoder;

/**
 * Starts the requests one after another with growing delays and keeps the first response.
 */
public class StaggeredLoader extends WaterfallLoader {

    private Handler mHandler = new Handler(Looper.getMainLooper());

    private int nextIndex = 0;

    RequestListener listener = new RequestListener() {
        @Override
        public void onSuccess(Request request, Response response) {

            // Only the first success is handled; later successes find done set and are ignored.
            if (!done) {
                done = true;

                mHandler.removeCallbacks(launchNext);

                for (int i = 0; i < slots.length; i++) {

                    Slot slot = slots[i];

                    if (slot == null || slot.request == null) continue;

                    if (slot.request == request) {

                        winner = slot;

                        // Slot 1 wins with weight 2 and slot 2 with weight 5. The first-launched
                        // slot keeps its entry's default of 0.
                        if (slot.attempt != 0) {
                            slot.weightEntry.setWeight(slot.attempt * 3 - 1);
                        }

                    } else {
                        slot.request.cancel(); //stop
                        slots[i] = null; //reset slot
                    }
                }

                manager.saveHistory();

                manager.onLoaderSuccess(StaggeredLoader.this, (FetchTask) request, response);
            }
        }

        @Override
        public void onError(Request request, int code, String message) {
            // Slots not yet launched have no request and are not counted, so exhaustion can only
            // be reported after every slot has been launched.
            notifyIfExhausted();
        }

        @Override
        public void onFailure(Request request, Throwable error, Response response) {
            notifyIfExhausted();
        }
    };

    StaggeredLoader(WaterfallManager manager) {
        super(manager);
    }

    @Override
    String getName() {
        return StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    public void prepare() {
        super.prepare();

        launchNext.run();
    }

    Runnable launchNext = new Runnable() {

        @Override
        public void run() {
            if (nextIndex > slots.length - 1) {
                return;
            }

            Slot slot = slots[nextIndex];

            slot.attempt = nextIndex;

            slot.request = new FetchTask(slot.url, listener);

            // The last slot schedules nothing further.
            if (nextIndex >= slots.length - 1) {
                return;
            }

            nextIndex++;


            // Slot 0 starts at once from prepare, slot 1 after 2000 ms, and slot 2 after a further
            // 3000 ms.
            mHandler.postDelayed(launchNext, (nextIndex + 1) * 1000);
        }
    };
}
