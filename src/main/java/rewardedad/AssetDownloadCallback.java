/*
 * Download callback that reports the video download result to the manager: a success whose file
 * exists calls manager.g, and anything else passes a 5007 or 5008 error to manager.a.
 */
package rewardedad;

import com.adfly.sdk.core.cache.SspAssetCache;
import com.adfly.sdk.rewardedvideo.RewardAdError;
import com.adfly.sdk.rewardedvideo.RewardedVideoCacheManager;

import java.io.File;

public class AssetDownloadCallback implements SspAssetCache.SspAssetLoadCallback {
  public final RewardedVideoCacheManager manager;
  public AssetDownloadCallback(RewardedVideoCacheManager manager){
    this.manager = manager;
  }

  @Override
  public void onError(String url) {
    manager.a(new RewardAdError(5008, "Download Video Error."));
  }

  @Override
  public void onSuccess(String url, String cachePath) {
    File newFile = new File(cachePath);
    // A reported success with no file at the cache path still counts as a cache error.
    if(newFile.exists()){
      manager.g();
    }else{
      manager.a(new RewardAdError(5007, "Cache Video Error."));
    }
  }
}
