/*
 * Reports a finished asset download to SspAssetCache. A file that exists on disk is recorded under
 * the asset URL by its absolute path; otherwise the URL is reported as failed.
 */
package app.asset;

import com.adfly.sdk.core.cache.SspAssetCache;

import io.reactivex.functions.Consumer;

import java.io.File;

public class AssetSaveConsumer implements Consumer<File> {
    public final SspAssetCache cache;
    public final String assetUrl;

    @Override
    public void accept(File file) {
        if (file.exists()) {
            cache.onAssetDownloaded(assetUrl, file.getAbsolutePath());
        } else {
            cache.onAssetDownloadFailed(assetUrl);
        }
    }

    public AssetSaveConsumer(SspAssetCache cache, String assetUrl) {
        this.cache = cache;
        this.assetUrl = assetUrl;
    }
}
