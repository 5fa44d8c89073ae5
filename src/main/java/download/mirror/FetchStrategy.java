/*
 * Races mirror URLs: start() ranks the selector's URLs by stored weight into candidates, each with
 * a fresh weight entry for this run. Subclasses open the connections and record the winner, and
 * checkAllFailed() reports to the selector when every candidate has failed. Subclass callbacks
 * share the candidate array and the winner flag.
 */
package download.mirror;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * host 选取的基类
 */
public abstract class FetchStrategy {
    protected final HostSelector selector;
    /**
     * Set by the first successful response; later successes never become the winner.
     */
    protected boolean hasWinner = false;

    // 开始赛跑的candidates
    protected Candidate[] candidates;

    // 获取到数据的
    Candidate winner;

    FetchStrategy(HostSelector selector) {
        this.selector = selector;
    }

    public void start() {
        String[] urls = selector.urls;
        // 按权重排序
        List<Candidate> sorted = new ArrayList<>();
        for (String url : urls) {
            Candidate candidate = new Candidate();
            candidate.url = url;
            // The score sums the URL's stored entries and is read before newEntry appends this
            // run's entry, which starts at 0.
            candidate.score = selector.weightOf(url);
            candidate.weightHolder = selector.newEntry(url);
            sorted.add(candidate);
        }

        Collections.sort(sorted, new Comparator<Candidate>() {
            @Override
            public int compare(Candidate o1, Candidate o2) {
                return byScore(o1, o2);
            }

            // Higher scores sort first: scores 5 and 2 give -1, so 5 goes ahead. Equal scores keep
            // their URL order because Collections.sort is stable.
            public int byScore(Candidate w1, Candidate w2) {
                int s1 = w1.score, s2 = w2.score;
                int diff = s1 - s2;
                if (diff > 0) {
                    return -1;
                } else if (diff < 0) {
                    return 1;
                }
                return 0;
            }
        });

        candidates = new Candidate[urls.length];
        sorted.toArray(candidates);
    }

    /**
     * Only candidates whose connection is canceled or failed are counted; null or unconnected
     * slots never count, so exhaustion is reported only when every slot holds a failed or canceled
     * connection.
     */
    protected void checkAllFailed() {
        int count = 0;
        for (int i = 0; i < candidates.length; i++) {
            Candidate candidate = candidates[i];
            if (candidate == null || candidate.connection == null) {
                continue;
            }

            if (candidate.connection.getState() == MirrorConnection.State.CANCELED || candidate.connection.getState() == MirrorConnection.State.FAILED) {
                count++;
            }
        }
        if (count == candidates.length) {
            selector.onAllFailed(this);
        }
    }

    abstract String getName();

    class Candidate {
        String url;
        MirrorConnection connection;
        // 用于标识当前判断标准
        public int score;
        // 按权重排列：比如你的权重是0,1,2；按评分你的标识就是2,1,0
        public int index;
        // 拿到数据的顺序
        public int order;
        public HostSelector.HostEntry weightHolder;
    }
}
