/*
 * Tests the two steps that finish an asset download. AssetDownloadMapper turns an HTTP result into
 * a Single that writes the body to a temporary path, places it in the URL disk cache and emits the
 * cached file. AssetSaveConsumer then tells the asset cache whether the download succeeded,
 * depending on whether the file still exists.
 */
package app.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.adfly.sdk.core.cache.SspAssetCache;
import com.adfly.sdk.core.cache.URLDiskCache;
import com.adfly.sdk.core.net.http.Http;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Single;

@RunWith(RobolectricTestRunner.class)
public class AssetDownloadMapperTest {
  /**
   * The URL only serves as the cache key; the HTTP results are handed to the mapper directly.
   */
  static final String URL = "http://127.0.0.1:1/video.mp4";

  @Test public void okStreamIsWrittenAndRegisteredOtherCodesFail() throws Exception {
    URLDiskCache cache = URLDiskCache.getInstance(RuntimeEnvironment.getApplication());
    File tmp = new File(cache.getCacheDir(), "video.tmp");
    AssetDownloadMapper mapper = new AssetDownloadMapper(null, tmp.getPath(), cache, URL);

    // A 200 result with the body 'abc' yields a file that is the cache's own file for the URL and
    // holds exactly that body.
    File file = Single.wrap(mapper.apply(new Http.HttpResult<>(200,
        new ByteArrayInputStream("abc".getBytes(StandardCharsets.UTF_8))))).blockingGet();
    assertEquals(cache.loadCacheFile(URL), file);
    assertEquals("abc", FileUtils.readFileToString(file, StandardCharsets.UTF_8));
    // The temporary path is gone afterwards, so the body ends up only under the cache entry.
    assertFalse(tmp.exists());

    // Any code other than 200, here a redirect, makes the Single fail, and its error message is
    // empty.
    Single.wrap(mapper.apply(new Http.HttpResult<>(302, new ByteArrayInputStream(new byte[0]))))
        .test().assertErrorMessage("");
  }

  @Test public void saveConsumerReportsPresentOrMissingFile() throws Exception {
    List<String> calls = new ArrayList<>();
    SspAssetCache cache = new SspAssetCache() {
      @Override public void onAssetDownloaded(String url, String path) { calls.add("ok " + url + " " + path); }
      @Override public void onAssetDownloadFailed(String url) { calls.add("failed " + url); }
    };
    File file = File.createTempFile("asset", ".mp4");
    new AssetSaveConsumer(cache, URL).accept(file);
    // Deleting the file before the second call sends the consumer down the failure branch, which
    // reports only the URL.
    file.delete();
    new AssetSaveConsumer(cache, URL).accept(file);
    assertEquals(Arrays.asList("ok " + URL + " " + file.getAbsolutePath(), "failed " + URL), calls);
  }
}
