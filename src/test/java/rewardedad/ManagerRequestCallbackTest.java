/*
 * Feeds ManagerRequestCallback every kind of fetch result and records what reaches the callbacks
 * added to manager.g. This pins the mapping from server codes and malformed ads to RewardAdError
 * codes. A well-formed ad whose video is already in URLDiskCache is stored on the manager.
 * AssetDownloadCallback then turns download results into a load or an error on the same callbacks.
 * The SDK is started first, and manager.g is cleared before and after because the manager is a
 * shared singleton.
 */
package rewardedad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.adfly.sdk.core.AdFlySdk;
import com.adfly.sdk.core.SdkConfiguration;
import com.adfly.sdk.core.bean.AdvertData;
import com.adfly.sdk.core.bean.SspAdvert;
import com.adfly.sdk.core.cache.URLDiskCache;
import com.adfly.sdk.core.net.api.API;
import com.adfly.sdk.rewardedvideo.RewardAdError;
import com.adfly.sdk.rewardedvideo.RewardedVideoCacheManager;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ManagerRequestCallbackTest {
  final RewardedVideoCacheManager manager = RewardedVideoCacheManager.c();
  final List<String> results = new ArrayList<>();

  static SspAdvert advert(String json) {
    return SspAdvert.fromJson(new Gson(), JsonParser.parseString(json).getAsJsonObject());
  }

  @Test public void fetchResultsMapToErrorCodesOrALoadedAd() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    API.baseUrl = null;
    AdFlySdk.getInstance().start(app, new SdkConfiguration("k", "s"));
    manager.b();
    manager.g.clear();
    manager.g.add(new RewardedVideoCacheManager.AdLoadCallback() {
      @Override public boolean onRewardedAdLoadSuccess(AdvertData ad) {
        results.add("loaded " + ad.getSid());
        return true;
      }
      @Override public void onRewardedAdLoadFailure(AdvertData ad, RewardAdError e) {
        results.add(e.getErrorCode() + " " + e.getErrorMessage());
      }
    });
    ManagerRequestCallback callback = new ManagerRequestCallback(manager);
    // The expected list traces these calls: -1000 becomes 5003 with the code in the message, 404
    // keeps its own code and message, 0 and -1 become 5005, and onError becomes 5006.
    callback.onFailed(-1000, "m", "{}");
    callback.onFailed(404, "x", "{}");
    callback.onFailed(0, "m", "{}");
    callback.onFailed(-1, "m", "{}");
    callback.onError();
    // A null ad, an "api" type and an ssp ad without adObject each give 5003 "Data format is not
    // standardized". An ssp ad whose video URL is empty gives "video is null" instead.
    callback.onSuccessed(null);
    callback.onSuccessed(advert("{\"type\":\"api\",\"adObject\":{}}"));
    callback.onSuccessed(advert("{\"type\":\"ssp\"}"));
    callback.onSuccessed(advert("{\"type\":\"ssp\",\"adObject\":{\"video\":{\"url\":\"\"}}}"));
    assertEquals(Arrays.asList("5003 Request Error: -1000", "404 x", "5005 Request Error: 0",
        "5005 Request Error: -1", "5006 Network error.", "5003 Data format is not standardized",
        "5003 Data format is not standardized", "5003 Data format is not standardized",
        "5003 video is null"), results);
    results.clear();

    String url = "http://127.0.0.1:1/cached.mp4";
    // An empty file under the cache's name for the URL makes the video count as cached, so
    // onSuccessed reports "loaded s2" at once without contacting port 1. That is the first entry
    // of the final list.
    File cached = new File(URLDiskCache.getInstance(app).getCacheDir(), URLDiskCache.convertUrlToFilename(url));
    cached.createNewFile();
    SspAdvert ad = advert("{\"type\":\"ssp\",\"sid\":\"s2\",\"template\":2,\"adObject\":{\"video\":{\"url\":\"" + url + "\"}}}");
    callback.onSuccessed(ad);
    assertSame(ad, manager.a);

    AssetDownloadCallback download = new AssetDownloadCallback(manager);
    // onError gives 5008. A success naming a file that does not exist gives 5007. A success with
    // the real file reports the ad loaded again.
    download.onError(url);
    download.onSuccess(url, cached.getPath() + ".missing");
    download.onSuccess(url, cached.getPath());
    assertEquals(Arrays.asList("loaded s2", "5008 Download Video Error.", "5007 Cache Video Error.", "loaded s2"), results);
    manager.g.clear();
  }
}
