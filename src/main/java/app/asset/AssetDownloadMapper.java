/*
 * Turns an HTTP response into a download step for an RxJava chain, ready to pass to flatMap. On a
 * 200 response the body stream is written to targetPath on the io scheduler, and the written file
 * is registered in the disk cache under url. Any other status becomes an error Single.
 */
package app.asset;

import com.adfly.sdk.core.cache.SspAssetCache;
import com.adfly.sdk.core.cache.URLDiskCache;
import com.adfly.sdk.core.net.http.Http;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import io.reactivex.annotations.NonNull;

import io.reactivex.functions.Function;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class AssetDownloadMapper implements Function<Http.HttpResult<InputStream>, SingleSource<File>> {
    public final URLDiskCache diskCache;
    public final String url;
    public final String targetPath;

    public AssetDownloadMapper(SspAssetCache cache, String targetPath, URLDiskCache diskCache, String url) {
        this.targetPath = targetPath;
        this.diskCache = diskCache;
        this.url = url;
    }

    public SingleSource<File> createSingleSource(@NonNull Http.HttpResult<InputStream> result) {
        SingleSource<File> source;
        // Only exactly 200 counts as success, so other 2xx codes such as 206 also end in the error
        // branch.
        if (result.code == HttpURLConnection.HTTP_OK) {
            source = Single.create(SspAssetCache.stream2File(result.data, targetPath))
                    .map(file -> diskCache.setURLDownloaded(url, file))
                    .subscribeOn(Schedulers.io());
        } else {
            // The error carries an empty message, so subscribers cannot tell the HTTP status from
            // it.
            source = Single.error(new Throwable(""));
        }

        return source;
    }

    @Override
    public SingleSource<File> apply(@NonNull Http.HttpResult<InputStream> result) {
        return createSingleSource(result);
    }
}
