/*
 * Handles the reply to an ad fetch for one manager. Failures and network errors call
 * RewardedVideoCacheManager.a(manager, false) and hand a RewardAdError to manager.a. A successful
 * "ssp" reply with a video URL is stored in manager.a, with its time in manager.d. If the video is
 * already in the disk cache, manager.g is called at once; otherwise a download starts and its
 * result comes back through AssetDownloadCallback.
 */
package rewardedad;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.adfly.sdk.core.AdFlySdk;
import com.adfly.sdk.core.bean.AdvertData;
import com.adfly.sdk.core.bean.SspAdvert;
import com.adfly.sdk.core.bean.asset.AdAsset;
import com.adfly.sdk.core.bean.asset.RewardedVideo1AdObject;
import com.adfly.sdk.core.bean.asset.RewardedVideo2AdObject;
import com.adfly.sdk.core.bean.asset.RewardedVideo3AdObject;
import com.adfly.sdk.core.bean.asset.RewardedVideo4AdObject;
import com.adfly.sdk.core.bean.asset.RewardedVideoAdObject;
import com.adfly.sdk.core.cache.SspAssetCache;
import com.adfly.sdk.core.cache.URLDiskCache;
import com.adfly.sdk.core.net.base.RequestCallback;
import com.adfly.sdk.rewardedvideo.RewardAdError;
import com.adfly.sdk.rewardedvideo.RewardedVideoCacheManager;

import java.io.File;

public class ManagerRequestCallback implements RequestCallback {
  public final RewardedVideoCacheManager manager;
  public ManagerRequestCallback(RewardedVideoCacheManager manager){
    this.manager = manager;
  }
  @Override
  public void onFailed(int code, String msg, String message) {
    Log.e(RewardedVideoCacheManager.l, "fetch order information onFailed status=" + code + ",msg=" + msg);
    RewardedVideoCacheManager.a(manager,false);
    // Code mapping: -1000 becomes 5003, any positive server code passes through with its message,
    // and zero or any other negative becomes 5005; e.g. code -2 gives 5005 with "Request Error:
    // -2".
    if (code == -1000) {
      manager.a(new RewardAdError(5003, "Request Error: " + code));
    } else if (code > 0) {
      manager.a(new RewardAdError(code, msg));
    } else {
      manager.a(new RewardAdError(5005, "Request Error: " + code));
    }
  }

  @Override
  public void onError() {
    Log.e(RewardedVideoCacheManager.l, "onError，fetch order information");
    RewardedVideoCacheManager.a(manager,false);
    manager.a(new RewardAdError(5006, "Network error."));
  }

  @Override
  public void onSuccessed(Object data) {
    // The cast comes before the null check; a null reply passes the cast and ends in the format
    // error below.
    AdvertData advertData = (AdvertData) data;
    if(advertData !=null &&  "ssp".equals(advertData.getType())){
      if(advertData.getAdObject() != null){
        URLDiskCache cache = URLDiskCache.getInstance(AdFlySdk.getInstance().getContext());
        AdAsset.Video video = null;
        // Only the five rewarded-video object types yield a video; any other type leaves video
        // null and ends in the "video is null" error.
        if(advertData.getAdObject() instanceof RewardedVideoAdObject){
          video = ((RewardedVideoAdObject) advertData.getAdObject()).getVideo();
        }else if(advertData.getAdObject() instanceof RewardedVideo1AdObject){
          video = ((RewardedVideo1AdObject) advertData.getAdObject()).getVideo();
        }else if(advertData.getAdObject() instanceof RewardedVideo2AdObject){
          video = ((RewardedVideo2AdObject) advertData.getAdObject()).getVideo();
        }else if(advertData.getAdObject() instanceof RewardedVideo3AdObject){
          video = ((RewardedVideo3AdObject) advertData.getAdObject()).getVideo();
        }else if(advertData.getAdObject() instanceof RewardedVideo4AdObject){
          video = ((RewardedVideo4AdObject) advertData.getAdObject()).getVideo();
        }
        // A missing video or an empty URL fails here, before the manager's ad or time is touched.
        if(video == null || TextUtils.isEmpty(video.getUrl())){
          Log.e(RewardedVideoCacheManager.l, "video is null");
          manager.a(new RewardAdError(5003, "video is null"));
          return;
        }
        // Ad and load time are set before the cache check, so they are in place when manager.g or
        // the download callback runs.
        manager.a = advertData;
        manager.d = System.currentTimeMillis();
        File file = cache.loadCacheFile(video.getUrl());
        if(file == null){
          // video not cached yet, download it first
          Context context = AdFlySdk.getInstance().getContext();
          if(context == null){
            // Without a context no download starts: manager.c is set false and no error is
            // reported.
            manager.c = false;
          }else{
            // The reply object must be an SspAdvert here, or the cast throws.
            SspAssetCache.getInstance().downloadSspAdvert(context, (SspAdvert) advertData, new AssetDownloadCallback(manager));
          }
        }else{
          manager.g();
        }
      }else{
        Log.e(RewardedVideoCacheManager.l,"Data format is not standardized");
        manager.a(new RewardAdError(5003,"Data format is not standardized"));
      }
    }else{
      Log.e(RewardedVideoCacheManager.l,"Data format is not standardized");
      manager.a(new RewardAdError(5003,"Data format is not standardized"));
    }
  }
}
