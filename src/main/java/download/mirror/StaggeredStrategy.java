/*
 * Opens connections one at a time in weight order, with growing gaps posted to a main-looper
 * handler. The first success stops further launches, cancels and clears the other candidates,
 * stores the winner's weight, saves, and reports to the selector. Failures only check whether
 * every candidate has failed.
 */
package download.mirror;

import android.os.Handler;
import android.os.Looper;

import net.AsyncCall;
import net.AsyncCallback;
import okhttp3.Response;

import codec.StringDecoder;

/**
 * 错开发起：间隔依次递增，首个成功后取消其余连接
 */
public class StaggeredStrategy extends FetchStrategy {
    private int nextIndex = 0;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    AsyncCallback listener = new AsyncCallback() {
        @Override
        public void onSuccess(AsyncCall call, Response response) {
            if (hasWinner) {
                return;
            }
            hasWinner = true;
            // 取消激活
            mHandler.removeCallbacks(launchNext);
            // 同时计算权重，cancel掉其他链接
            for (int i = 0; i < candidates.length; i++) {
                Candidate candidate = candidates[i];
                if (candidate == null || candidate.connection == null) {
                    continue;
                }

                if (candidate.connection == call) {
                    winner = candidate;

                    // 设置权重
                    if (candidate.index != 0) {
                        // A winner launched at index i gets 3i - 1, so 2 for index 1 and 5 for
                        // index 2. An index-0 winner keeps 0.
                        candidate.weightHolder.setWeight(candidate.index * 3 - 1);
                    }
                } else {
                    candidate.connection.cancel();
                    // Later loops and checkAllFailed skip cleared slots.
                    candidates[i] = null;
                }
            }

            // Weights are saved before the selector hears of the success.
            selector.saveWeights();
            selector.onSuccess(StaggeredStrategy.this, (MirrorConnection) call, response);
        }

        @Override
        public void onFailure(AsyncCall call, int i, String s) {
            checkAllFailed();
        }

        @Override
        public void onError(AsyncCall call, Throwable throwable, Response response) {
            checkAllFailed();
        }
    };

    Runnable launchNext = new Runnable() {

        @Override
        public void run() {
            if (nextIndex > candidates.length - 1) {
                return;
            }

            Candidate target = candidates[nextIndex];
            target.index = nextIndex;
            target.connection = new MirrorConnection(target.url, listener);

            if (nextIndex >= candidates.length - 1) {
                return;
            }
            nextIndex++;
            // Gaps grow with position: index 0 opens at once, index 1 two seconds later, and index
            // 2 three seconds after that. Nothing is scheduled after the last candidate.
            mHandler.postDelayed(launchNext, (nextIndex + 1) * 1000);
        }
    };

    StaggeredStrategy(HostSelector selector) {
        super(selector);
    }

    @Override
    public void start() {
        super.start();
        launchNext.run();
    }

    @Override
    String getName() {
        return StringDecoder.decode(new byte[]{}, "");
    }
}
