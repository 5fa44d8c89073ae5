/*
 * Loads a bitmap for a URL, using the URLDiskCache file when one exists and downloading it
 * otherwise. loadFromCache decodes an existing cache file on the io scheduler and delivers the
 * result on the main thread. If that decode fails, it falls back to downloadToCache, which streams
 * the URL into a ".tmp" file, registers that file with the cache, then decodes and delivers it the
 * same way. Results go to the callback when callbackRef is set, otherwise to the ImageView. Both
 * are weak references read only at delivery time, so they must be assigned before results arrive.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.adfly.sdk.core.cache.SspAssetCache;
import com.adfly.sdk.core.cache.URLDiskCache;
import com.adfly.sdk.core.image.BitmapDataCallback;
import com.adfly.sdk.core.net.base.HttpObservables;
import com.adfly.sdk.core.net.http.Http;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.annotations.NonNull;

import io.reactivex.functions.Function;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

public class BitmapLoader {
    public final Context context;
    public final String url;
    public final int width;
    public final int height;

    public WeakReference<ImageView> imageRef;
    public WeakReference<BitmapDataCallback> callbackRef;

    public BitmapLoader(Context context, String url, int width, int height) {
        // The application context is kept because the async work can outlive the caller, and
        // holding an Activity here would keep it alive.
        this.context = context.getApplicationContext();
        this.url = url;
        this.width = width;
        this.height = height;
    }

    /**
     * A cached file that fails to decode triggers one fresh download. This cannot loop, because
     * download errors go to deliverFailure instead.
     */
    private void handleLoadError(Throwable throwable) {
        throwable.printStackTrace();
        downloadToCache();
    }

    /**
     * Only the callback hears about failure; a loader used with just an ImageView leaves the view
     * unchanged.
     */
    private void deliverFailure(Throwable t) {
        t.printStackTrace();
        if (callbackRef != null) {
            BitmapDataCallback cb = callbackRef.get();
            if (cb != null) {
                cb.onFailure();
            }
        }
    }

    public void loadFromCache() {
        String cacheFileName = URLDiskCache.convertUrlToFilename(url);
        File cacheFile = new File(URLDiskCache.getInstance(context).getCacheDir(), cacheFileName);
        String path = cacheFile.getAbsolutePath();

        if (new File(path).exists()) {
            loadFromFile(path);
        } else {
            downloadToCache();
        }
    }

    public final void loadFromFile(String path) {
        Single.create(new BitmapDecoder(new File(path), context, width, height))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::deliverBitmap, this::handleLoadError);
    }

    /**
     * The callback wins over the view. If callbackRef is set but its target has been collected,
     * nothing is delivered, even when imageRef still holds a view.
     */
    public final void deliverBitmap(Bitmap bmp) {
        if (callbackRef != null) {
            BitmapDataCallback cb = callbackRef.get();
            if (cb != null) {
                cb.onResult(bmp);
            }
        } else if (imageRef != null) {
            ImageView imageView = imageRef.get();
            if (imageView != null) {
                imageView.setImageBitmap(bmp);
            }
        }
    }

    public final void downloadToCache() {
        URLDiskCache cache = URLDiskCache.getInstance(context);
        // The download goes to a ".tmp" name rather than the final cache name. The File returned
        // by setURLDownloaded, not the temp file, is what gets decoded next.
        String tmpFileName = URLDiskCache.convertUrlToFilename(url) + ".tmp";
        File tmpFile = new File(cache.getCacheDir(), tmpFileName);
        String cachePath = tmpFile.getAbsolutePath();

        Single.create(HttpObservables.getStream(url))
            .subscribeOn(Schedulers.io())
            .flatMap(new Function<Http.HttpResult<InputStream>, SingleSource<File>>() {
                @Override
                public SingleSource<File> apply(@NonNull Http.HttpResult<InputStream> result) {
                    // Same rule as AssetDownloadMapper: only status 200 is written to disk, and
                    // anything else fails the chain.
                    if (result.code == HttpURLConnection.HTTP_OK) {
                        return Single.create(SspAssetCache.stream2File(result.data, cachePath))
                                .map(file -> setDownloaded(cache, file))
                                .subscribeOn(Schedulers.io());
                    } else {
                        return Single.error(new Throwable(""));
                    }
                }

                private File setDownloaded(URLDiskCache diskCache, File file) {
                    return diskCache.setURLDownloaded(url, file);
                }
            })
            .flatMap(new Function<File, SingleSource<Bitmap>>() {
                @Override
                public SingleSource<Bitmap> apply(@NonNull File file) {
                    return Single.create(new BitmapDecoder(file, context, width, height))
                            .subscribeOn(Schedulers.io());
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::deliverBitmap, this::deliverFailure);
    }
}
