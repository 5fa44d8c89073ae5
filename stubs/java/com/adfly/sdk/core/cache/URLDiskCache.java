package com.adfly.sdk.core.cache;

import android.content.Context;

import com.adfly.sdk.core.net.http.MD5;

import java.io.File;

/**
 * Stand-in for the AdFly SDK's URL disk cache: one file per URL, named by the URL's MD5, under
 * the app's cache folder.
 */
public class URLDiskCache {
    private static URLDiskCache instance;
    private final File cacheDir;

    private URLDiskCache(File cacheDir) {
        this.cacheDir = cacheDir;
        cacheDir.mkdirs();
    }

    public static synchronized URLDiskCache getInstance(Context context) {
        File cacheDir = new File(context.getCacheDir(), "adfly");
        if (instance == null || !instance.cacheDir.equals(cacheDir)) {
            instance = new URLDiskCache(cacheDir);
        }
        return instance;
    }

    public static String convertUrlToFilename(String url) {
        return MD5.compute(url);
    }

    public File getCacheDir() {
        return cacheDir;
    }

    /** The cached file of the URL, or null when there is none. */
    public File loadCacheFile(String url) {
        File file = new File(cacheDir, convertUrlToFilename(url));
        return file.exists() ? file : null;
    }

    /** Moves a downloaded file to the URL's cache name and returns the cached file. */
    public File setURLDownloaded(String url, File file) {
        File cached = new File(cacheDir, convertUrlToFilename(url));
        if (!cached.equals(file)) {
            cached.delete();
            file.renameTo(cached);
        }
        return cached;
    }
}
