/*
 * A singleton that picks a loader on each start() call and keeps, per URL, a list of weight
 * entries. The lists are saved as JSON through an encrypted string store. The first start, and any
 * start more than five minutes after the last timed reset, uses ParallelLoader; other starts use
 * StaggeredLoader. Loaders read summed weights through getWeight, add entries through
 * addHistoryEntry and call saveHistory on success. They report back through onLoaderSuccess and
 * onLoaderExhausted, which forward to the listener only when the caller is the current loader.
 */
package waterfall;

import androidx.collection.ArrayMap;

import com.appsflyer.AppLog;
import app.store.SdkConfig;

import http.Response;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.billing.AppUtils;

import codec.StringDecoder;

/**
 * Chooses a loader for a set of URLs and keeps a weight history per URL.
 */
public class WaterfallManager {


    private static WaterfallManager instance;

    private static String TAG = StringDecoder.decode(new byte[]{}, "");

    private static final int MAX_HISTORY = 10;


    /**
     * interval after which the parallel loader is used again
     */
    private static final long TIMEOUT_MS = 5 * 60 * 1000;

    /**
     * Set at construction and reset only by the timeout branch, so the first-run pick does not
     * restart the five-minute interval.
     */
    private long lastInitTime = 0;

    private boolean firstRun = true;

    private WaterfallLoader loader;

    private final Map<String, List<WeightEntry>> history = new ArrayMap<>();


    String[] urls;

    private WaterfallListener listener;

    protected WaterfallManager() {
        lastInitTime = System.currentTimeMillis();
        loadHistory();
    }

    /**
     * Sums a URL's stored weights and skips null entries: entries 2, 0 and 5 give 7, and an
     * unknown URL gives 0.
     */
    public int getWeight(String url) {

        if (!history.containsKey(url)) return 0;

        List<WeightEntry> values = history.get(url);

        if (values == null) return 0;


        int sum = 0;

        for (WeightEntry weightEntry : values) {
            if (weightEntry == null) continue;
            sum += weightEntry.weight;
        }

        return sum;
    }

    public static WaterfallManager getInstance() {
        if (instance == null) {
            instance = new WaterfallManager();
        }
        return instance;
    }

    private void loadHistory() {
        JSONObject jsonObject;

        String str = AppUtils.getDecryptedString(SdkConfig.getContext(), StringDecoder.decode(new byte[]{}, ""), "");

        // A malformed or empty stored string throws JSONException. It is printed, and history
        // keeps only the keys parsed before the error.
        try {
            jsonObject = new JSONObject(str);

            Iterator<String> iterator = jsonObject.keys();

            while (iterator.hasNext()) {
                String key = iterator.next();

                List<WeightEntry> weightEntries = new LinkedList<>();

                // Every key gets a list, which stays empty when its value is not a JSON array.
                // Non-numeric items load as weight 0.
                history.put(key, weightEntries);


                JSONArray array = jsonObject.optJSONArray(key);
                if (array == null) continue;

                for (int i = 0; i < array.length(); i++) {

                    WeightEntry weightEntry = new WeightEntry();
                    weightEntry.weight = array.optInt(i, 0);

                    weightEntries.add(weightEntry);

                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    public void saveHistory() {

        JSONObject root;
        JSONArray array;


        try {
            root = new JSONObject();

            for (Map.Entry<String, List<WeightEntry>> entry : history.entrySet()) {
                String key = entry.getKey();
                List<WeightEntry> entryList = entry.getValue();

                array = new JSONArray();

                for (WeightEntry weightEntry : entryList) {
                    array.put(weightEntry.weight);
                }

                root.put(key, array);
            }

            // Each URL's weights are stored as a JSON array in list order, oldest first.
            AppUtils.putEncryptedString(SdkConfig.getContext(), StringDecoder.decode(new byte[]{}, ""), root.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    WeightEntry addHistoryEntry(String url) {

        WeightEntry weightEntry = new WeightEntry();

        List<WeightEntry> entries;


        if (!history.containsKey(url)) {
            entries = new LinkedList<>();
            history.put(url, entries);
        } else {
            entries = history.get(url);
        }

        entries.add(weightEntry);


        // Drops the oldest entry, so a list grown through this method stays at ten entries.
        if (entries.size() > MAX_HISTORY) {
            entries.remove(0);
        }


        return weightEntry;

    }

    public void start(String[] urls, WaterfallListener listener) {

        this.listener = listener;

        // Must be set before prepare(), because prepare() reads these URLs.
        this.urls = urls;

        if (firstRun) {
            firstRun = false;

            loader = new ParallelLoader(this);

        } else if (System.currentTimeMillis() - lastInitTime > TIMEOUT_MS) {
            // 5 min after last run
            loader = new ParallelLoader(this);

            lastInitTime = System.currentTimeMillis();

        } else {
            loader = new StaggeredLoader(this);
        }

        loader.prepare();
    }

    public void onLoaderSuccess(WaterfallLoader caller, FetchTask task, Response response) {

        // Reports from a loader that a later start() has replaced are ignored.
        if (loader != caller) return;

        AppLog.d(TAG, caller.getName() + StringDecoder.decode(new byte[]{}, "") + caller.winner.url);

        if (listener != null) listener.onWaterfallSuccess(task, response);
    }


    public void init() {

    }

    public void onLoaderExhausted(WaterfallLoader caller) {

        if (loader != caller) return;

        if (listener != null) {
            listener.onWaterfallExhausted();
        }
    }


    /**
     * The weight stays 0 until a loader sets it.
     */
    public static class WeightEntry {

        public int weight;

        public void setWeight(int weight) {
            this.weight = weight;
        }
    }


    public interface WaterfallListener {
        void onWaterfallSuccess(FetchTask task, Response response);
        void onWaterfallExhausted();
    }

}
