/*
 * Connects to every URL at once and reports the first success to the selector as the winner. Once
 * the race settles, it scores each finisher by arrival order, cancels every other connection and
 * saves the weights. The finished flag keeps weights from being set and saved more than once.
 */
package download.mirror;

import androidx.annotation.Nullable;

import net.AsyncCall;
import net.AsyncCallback;
import okhttp3.Response;

import codec.StringDecoder;

/**
 * 并发竞速：所有 host 同时发起，cancel 除 winner 外的其余连接，再由结果主动更新权重
 */
public class ParallelStrategy extends FetchStrategy {
    private int orderCounter = 0;
    private int successCount; private boolean finished;
    ParallelStrategy(HostSelector selector) {
        super(selector);
    }

    AsyncCallback listener = new AsyncCallback() {

        @Override
        public void onSuccess(AsyncCall call, Response response) {
            for (int i = 0; i < candidates.length; i++) {
                Candidate candidate = candidates[i];
                if (candidate == null || candidate.connection == null || candidate.connection != call) {
                    continue;
                }
                successCount++;
                // Arrival order starts at 1; candidates that never succeed keep order 0.
                candidate.order = ++orderCounter;

                if (!hasWinner) {
                    hasWinner = true;
                    winner = candidate;
                    selector.onSuccess(ParallelStrategy.this, (MirrorConnection) call, response);
                }
            }
            finishIfDone();
        }

        @Override
        public void onFailure(AsyncCall call, int i, String s) {
            finishIfDone();
            checkAllFailed();
        }

        @Override
        public void onError(AsyncCall call, Throwable throwable, @Nullable Response response) {
            finishIfDone();
            checkAllFailed();
        }
    };

    private void finishIfDone() {
        if (finished) {
            return;
        }
        int activeNum = 0;
        for (Candidate candidate : candidates) {
            if (candidate.connection.getState() == MirrorConnection.State.RUNNING) {
                activeNum++;
            }
        }

        // The race settles when nothing is running, or when there is a winner and at most one
        // connection still runs.
        if (hasWinner && activeNum <= 1 || activeNum == 0) {
            finished = true;

            for (Candidate candidate : candidates) {
                if (candidate.order != 0 && candidate.order != candidates.length) {
                    // The weight is 2n - order - successCount - 1. With three candidates all
                    // succeeding, order 1 gets 1 and order 2 gets 0, while order 3 (equal to n)
                    // and any order-0 candidate keep 0.
                    candidate.weightHolder.setWeight(candidates.length * 2 - candidate.order - successCount - 1);
                }
                if (candidate != winner) {
                    candidate.connection.cancel();
                }
            }
            selector.saveWeights();
        }
    }

    @Override
    public void start() {
        super.start();
        // Connections are created in sorted order, all sharing the same callback.
        for (Candidate candidate : candidates) {
            candidate.connection = new MirrorConnection(candidate.url, listener);
        }
    }

    @Override
    String getName() {
        return StringDecoder.decode(new byte[]{}, "");
    }
}
