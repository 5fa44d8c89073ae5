/*
 * Runs BitmapLoader against a MockWebServer. The first loader downloads a PNG and passes the
 * Bitmap to its callback, a second loader for the same URL fills an ImageView without a new
 * request, and a 404 ends in onFailure. Both callback methods add to one list, so the test tells
 * success from failure by the entry's type and waits on the list's size.
 */
package app.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.adfly.sdk.core.image.BitmapDataCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class BitmapLoaderTest {
  final MockWebServer server = new MockWebServer();
  final Application app = RuntimeEnvironment.getApplication();
  final List<Object> results = new ArrayList<>();
  /**
   * Kept in a field because the loaders hold it only through a WeakReference; a local could be
   * collected before the result arrives.
   */
  final BitmapDataCallback callback = new BitmapDataCallback() {
    @Override public void onResult(Bitmap bitmap) { results.add(bitmap); }
    @Override public void onFailure() { results.add("failure"); }
  };

  /**
   * Polls for up to 5 s, idling the main looper each time so results posted there are delivered.
   */
  static void await(BooleanSupplier done) throws InterruptedException {
    long end = System.currentTimeMillis() + 5000;
    while (!done.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      ShadowLooper.idleMainLooper();
      Thread.sleep(5);
    }
  }

  @After public void tearDown() throws Exception {
    server.shutdown();
  }

  @Test public void downloadsOnceThenLoadsFromCacheIntoTheView() throws Exception {
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    // An 8x8 image encoded as PNG is the first response; the 404 queued next answers the only
    // other request the test expects.
    Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
    server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
    server.enqueue(new MockResponse().setResponseCode(404));
    String url = server.url("/i.png").toString();

    BitmapLoader loader = new BitmapLoader(app, url, 4, 4);
    loader.callbackRef = new WeakReference<>(callback);
    loader.loadFromCache();
    await(() -> results.size() == 1);
    assertTrue(results.get(0) instanceof Bitmap);

    ImageView view = new ImageView(app);
    BitmapLoader cached = new BitmapLoader(app, url, 4, 4);
    // This loader has a view instead of a callback, so the Drawable set on the view marks that it
    // is done.
    cached.imageRef = new WeakReference<>(view);
    cached.loadFromCache();
    await(() -> view.getDrawable() != null);
    // The server has still seen only one request after two loads of the same URL, so the second
    // load came from the cache.
    assertEquals(1, server.getRequestCount());

    // A different URL misses the cache, reaches the server and gets the 404.
    BitmapLoader missing = new BitmapLoader(app, server.url("/none.png").toString(), 4, 4);
    missing.callbackRef = new WeakReference<>(callback);
    missing.loadFromCache();
    await(() -> results.size() == 2);
    assertEquals("failure", results.get(1));
  }
}
