/*
 * Races every slot's URL at once. The first success goes to the manager as the winner, and each
 * later success only takes the next arrival number. After every response, checkCompletion decides
 * whether the race is over; if so, it turns arrival order into weights, cancels every request but
 * the winner's and asks the manager to save history. prepare must run first, since it creates the
 * FetchTasks the listener matches against.
 */
package waterfall;

import androidx.annotation.Nullable;

import http.Request;
import http.RequestListener;
import http.Response;

import codec.StringDecoder;

/**
 * Starts a request for every URL at once and records the order in which the responses arrive.
 */
public class ParallelLoader extends WaterfallLoader {

    /**
     * Counts successes only; errors and failures change neither this nor any slot's position.
     */
    private int responseCount;


    private int sequenceCounter = 0;

    private boolean finished;


    RequestListener listener = new RequestListener() {
        @Override
        public void onSuccess(Request request, Response response) {

            for (int i = 0; i < slots.length; i++) {
                Slot slot = slots[i];

                if (slot != null && slot.request != null && slot.request == request) {
                    responseCount++;
                    slot.position = ++sequenceCounter;

                    if (!done) {
                        done = true;
                        winner = slot;
                        manager.onLoaderSuccess(ParallelLoader.this, (FetchTask) request, response);
                    }
                }
            }

            checkCompletion();
        }

        @Override
        public void onError(Request request, int code, String message) {
            checkCompletion();
            notifyIfExhausted();
        }


        @Override
        public void onFailure(Request request, Throwable error, @Nullable Response response) {
            checkCompletion();
            notifyIfExhausted();
        }
    };

    ParallelLoader(WaterfallManager manager) {
        super(manager);
    }

    private void checkCompletion() {

        // Responses that arrive after the end still call this, so the flag keeps the weighting and
        // cancelling to a single pass.
        if (finished) return;

        int count = 0;

        for (Slot slot : slots) {
            if (slot.request.getState() == FetchTask.State.RUNNING) {
                count++;
            }
        }

        // Example with three slots: A succeeds first (two still running, so the race goes on),
        // then B succeeds (one running), so the race ends here and C is cancelled.
        if ((done && count <= 1) || count == 0) {

            finished = true;

            for (Slot slot : slots) {

                if (slot.position != 0 && slot.position != slots.length) {
                    // Same example, with responseCount 2: A gets 6 − 1 − 2 − 1 = 2 and B gets 1. A
                    // slot that never succeeded keeps position 0 and is skipped, as is one whose
                    // position equals the slot count.
                    slot.weightEntry.setWeight( slots.length * 2 - slot.position - responseCount - 1 );
                }

                if (slot != winner) {
                    // Cancelling an already finished request keeps its state, so only requests
                    // still running end as CANCELED and send no callback.
                    slot.request.cancel();
                }

            }

            manager.saveHistory();
        }

    }

    @Override
    String getName() {
        return StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    public void prepare() {

        super.prepare();

        for (Slot slot : slots) {
            slot.request = new FetchTask(slot.url, listener);
        }

    }
}
