package com.adfly.sdk.core.cache;

import android.content.Context;

import com.adfly.sdk.core.bean.SspAdvert;
import com.adfly.sdk.core.bean.asset.AdAsset;
import com.adfly.sdk.core.net.base.HttpObservables;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.asset.AssetDownloadMapper;
import app.asset.AssetSaveConsumer;
import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Stand-in for the AdFly SDK's asset cache: downloads an SSP ad's video into the URL disk cache
 * (app.asset.AssetDownloadMapper, AssetSaveConsumer) and tells the callbacks waiting on that URL, on the main thread.
 */
public class SspAssetCache {
    private static SspAssetCache instance;
    private final Map<String, List<SspAssetLoadCallback>> callbacks = new HashMap<>();

    public static synchronized SspAssetCache getInstance() {
        if (instance == null) {
            instance = new SspAssetCache();
        }
        return instance;
    }

    /** Writes the stream to the file at path and emits that file. */
    public static SingleOnSubscribe<File> stream2File(InputStream stream, String path) {
        return emitter -> {
            File file = new File(path);
            FileUtils.copyInputStreamToFile(stream, file);
            emitter.onSuccess(file);
        };
    }

    public void downloadSspAdvert(Context context, SspAdvert advert, SspAssetLoadCallback callback) {
        String url = ((AdAsset) advert.getAdObject()).getVideo().getUrl();
        synchronized (callbacks) {
            List<SspAssetLoadCallback> waiting = callbacks.get(url);
            if (waiting != null) {
                waiting.add(callback);
                return;
            }
            waiting = new ArrayList<>();
            waiting.add(callback);
            callbacks.put(url, waiting);
        }
        URLDiskCache cache = URLDiskCache.getInstance(context);
        String path = new File(cache.getCacheDir(), URLDiskCache.convertUrlToFilename(url) + ".tmp").getAbsolutePath();
        Single.create(HttpObservables.getStream(url))
                .subscribeOn(Schedulers.io())
                .flatMap(new AssetDownloadMapper(this, path, cache, url))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AssetSaveConsumer(this, url), error -> onAssetDownloadFailed(url));
    }

    public void onAssetDownloaded(String url, String path) {
        for (SspAssetLoadCallback callback : take(url)) {
            callback.onSuccess(url, path);
        }
    }

    public void onAssetDownloadFailed(String url) {
        for (SspAssetLoadCallback callback : take(url)) {
            callback.onError(url);
        }
    }

    private List<SspAssetLoadCallback> take(String url) {
        synchronized (callbacks) {
            List<SspAssetLoadCallback> waiting = callbacks.remove(url);
            return waiting != null ? waiting : new ArrayList<>();
        }
    }

    public interface SspAssetLoadCallback {
        void onError(String url);

        void onSuccess(String url, String path);
    }
}
