/*
 * Keeps a per-URL history of weights and picks how to race the mirror URLs. loadWeights fills the
 * map from an encrypted preference when the selector is built. start() picks a parallel race on
 * the first run or once five minutes have passed, and a staggered race otherwise. Strategies
 * append entries through newEntry and persist them with saveWeights, and only the most recently
 * started strategy can reach the listener.
 */
package download.mirror;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.appsflyer.AppLog;
import app.store.SdkConfig;

import app.billing.AppUtils;

import okhttp3.Response;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import codec.StringDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * host选择器
 */

public class HostSelector {

    private static String TAG;
    private static final int MAX_ENTRIES = 10;
    // 5分钟后失效，重新竞速
    private static final long WEIGHT_TTL_MS = 1000 * 60 * 5;

    private static HostSelector instance;

    /**
     * Maps each URL to its recent weight entries, oldest first, at most MAX_ENTRIES long.
     */
    private final Map<String, List<HostEntry>> weightsByHost;
    private FetchStrategy strategy;
    private SelectorListener listener;
    /**
     * Holds the URLs of the current race, which FetchStrategy.start() reads; each start call
     * replaces it.
     */
    String[] urls;
    private boolean firstRun = true;

    // 上次竞速时间
    private long lastLoadTime = 0;

    protected HostSelector() {
        lastLoadTime = System.currentTimeMillis();
        weightsByHost = new ArrayMap<>();
        loadWeights();
    }

    /**
     * Sums the stored entries, so entries 2, 0 and 5 score 7. An unknown URL, a null list or a
     * null entry adds 0.
     */
    public int weightOf(String url) {
        if (!weightsByHost.containsKey(url)) {
            return 0;
        }
        List<HostEntry> weights = weightsByHost.get(url);
        if (weights == null) {
            return 0;
        }
        int w = 0;
        for (HostEntry entry : weights) {
            if (entry == null) {
                continue;
            }
            w += entry.weight;
        }
        return w;
    }


    public static HostSelector getInstance() {
        if (instance == null) {
            instance = new HostSelector();
        }
        return instance;
    }

    public void init() {
    }

    // 单次竞速记录的权重
    public static class HostEntry {
        public int weight;

        public void setWeight(int w) {
            weight = w;
        }
    }

    /**
     * Expects a JSON object mapping URLs to arrays of ints. Non-numeric elements become 0, and a
     * key without an array gets an empty list. A parse error is printed and swallowed, keeping the
     * keys already read.
     */
    private void loadWeights() {
        String response = AppUtils.getDecryptedString(SdkConfig.getContext()
                , StringDecoder.decode(new byte[]{}, "")
                , "");

        try {
            if (TextUtils.isEmpty(response)) {
                return;
            }
            JSONObject obj = new JSONObject(response);
            Iterator<String> it = obj.keys();
            while (it.hasNext()) {
                String key = it.next();
                List<HostEntry> weights = new LinkedList<>();
                weightsByHost.put(key, weights);

                JSONArray values = obj.optJSONArray(key);
                if (values != null) {
                    for (int i = 0; i < values.length(); i++) {
                        HostEntry entry = new HostEntry();
                        entry.weight = values.optInt(i, 0);
                        weights.add(entry);
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes the map in the same JSON shape that loadWeights reads.
     */
    public void saveWeights() {
        try {
            JSONObject obj = new JSONObject();
            final Iterator<Map.Entry<String, List<HostEntry>>> it = weightsByHost.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, List<HostEntry>> entry = it.next();
                String key = entry.getKey();
                JSONArray arr = new JSONArray();
                for (HostEntry v : entry.getValue()) {
                    arr.put(v.weight);
                }
                obj.put(key, arr);
            }

            AppUtils.putEncryptedString(SdkConfig.getContext(),
                    StringDecoder.decode(new byte[]{}, "")
                    , obj.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Appends a zero-weight entry and returns that same object, so a strategy's later setWeight
     * changes the stored history. Adding an eleventh entry drops the oldest, keeping ten.
     */
    HostEntry newEntry(String url) {
        HostEntry entry = new HostEntry();

        List<HostEntry> weights = null;
        if (!weightsByHost.containsKey(url)) {
            weights = new LinkedList<>();
            weightsByHost.put(url, weights);
        } else {
            weights = weightsByHost.get(url);
        }
        weights.add(entry);

        if (weights.size() > MAX_ENTRIES) {
            weights.remove(0);
        }
        return entry;
    }


    public void start(String[] urls, SelectorListener listener) {
        this.listener = listener;
        this.urls = urls;
        // 首次运行
        if (firstRun) {
            firstRun = false;
            strategy = new ParallelStrategy(this);
        } else {
            // Example: a start six minutes after the last parallel race re-measures in parallel
            // and restarts the clock, while a start two minutes after it uses the staggered
            // strategy.
            if (System.currentTimeMillis() - lastLoadTime > WEIGHT_TTL_MS) {
                strategy = new ParallelStrategy(this);
                lastLoadTime = System.currentTimeMillis();
            } else {
                strategy = new StaggeredStrategy(this);
            }
        }
        strategy.start();
    }

    public void onSuccess(FetchStrategy strategy, MirrorConnection call, Response response) {
        // Results from a strategy replaced by a later start() are dropped.
        if (this.strategy != strategy) {
            return;
        }

        AppLog.d(TAG, strategy.getName() + StringDecoder.decode(new byte[]{}, "") + strategy.winner.url);

        if (listener != null) {
            listener.onSuccess(call, response);
        }
    }

    public void onAllFailed(FetchStrategy strategy) {
        if (this.strategy != strategy) {
            return;
        }
        if (listener != null) {
            listener.onExhausted();
        }
    }

    public interface SelectorListener {
        void onSuccess(MirrorConnection call, Response response);

        void onExhausted();
    }

    static {
        TAG = StringDecoder.decode(new byte[]{}, "");
    }
}
