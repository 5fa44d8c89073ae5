package com.adfly.sdk.core;

import android.content.Context;

import com.adfly.sdk.core.net.base.HttpObservables;
import com.adfly.sdk.core.utils.PreferenceUtils;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.bootstrap.RemoveFailedTrackerSource;
import app.bootstrap.TrackerReportConsumer;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * Stand-in for the AdFly SDK's tracker bookkeeping: cached tracker URLs and the failed ones,
 * which are stored and sent again; each URL that now answers is removed from the stored list.
 */
public class AdTrackersManager {
    public final List<String> cachedTrackers = new CopyOnWriteArrayList<>();
    public final List<String> failedTrackers = new CopyOnWriteArrayList<>();
    private final Context context;

    public AdTrackersManager(Context context) {
        this.context = context;
        String stored = PreferenceUtils.getString(context, "failed_trackers", null);
        if (stored != null) {
            failedTrackers.addAll(Arrays.asList(new Gson().fromJson(stored, String[].class)));
        }
    }

    public static void persistFailedTrackers(AdTrackersManager manager, String[] trackers) {
        PreferenceUtils.putString(manager.context, "failed_trackers", new Gson().toJson(trackers));
    }

    public void reportFailedTrackers() {
        for (String url : failedTrackers) {
            Single.create(HttpObservables.getStream(url))
                    .subscribeOn(Schedulers.io())
                    .subscribe(result -> {
                        result.data.close();
                        if (result.code / 100 == 2) {
                            Observable.create(new RemoveFailedTrackerSource(this, url))
                                    .subscribe(new TrackerReportConsumer(this));
                        }
                    }, error -> { });
        }
    }
}
