/*
 * Runs RewardedVideoAdController end to end against a MockWebServer that answers the SDK's API
 * calls. Starting the SDK sends a registration, loadAd fetches an ad and downloads its video, and
 * show launches the playback activity. Each outcome is recorded by the listener as a short event
 * string. The manager singleton and API.baseUrl outlive single tests, so setUp points the API at
 * the server and resets the manager, and tearDown undoes any Rx scheduler override. Network work
 * happens off the main looper, so tests poll with await while idling that looper.
 */
package rewardedad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.CountDownTimer;

import com.adfly.sdk.core.AdError;
import com.adfly.sdk.core.AdFlySdk;
import com.adfly.sdk.core.AdflyAd;
import com.adfly.sdk.core.SdkConfiguration;
import com.adfly.sdk.core.bean.SspAdvert;
import com.adfly.sdk.core.bean.asset.RewardedVideo4AdObject;
import com.adfly.sdk.core.cache.URLDiskCache;
import com.adfly.sdk.core.net.api.API;
import com.adfly.sdk.rewardedvideo.RewardedVideoCacheActivity;
import com.adfly.sdk.rewardedvideo.RewardedVideoCacheManager;
import com.adfly.sdk.rewardedvideo.RewardedVideoListener;
import com.adfly.sdk.rewardedvideo.SspRewardVideoShowActivity;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class RewardedVideoAdControllerTest {
  final MockWebServer server = new MockWebServer();
  final Application app = RuntimeEnvironment.getApplication();
  final RewardedVideoCacheManager manager = RewardedVideoCacheManager.c();
  final List<String> events = new ArrayList<>();

  /**
   * Polls for up to 5 seconds, idling the main looper between checks so posted callbacks run, and
   * fails with "timed out" otherwise. The 5 ms sleep gives server and download threads time to
   * progress.
   */
  static void await(BooleanSupplier done) throws InterruptedException {
    long end = System.currentTimeMillis() + 5000;
    while (!done.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      ShadowLooper.idleMainLooper();
      Thread.sleep(5);
    }
  }

  /**
   * An ssp ad with sid "s1", template 4 and a timeCount interval of 3. The video URL is a
   * parameter so it can point back at the mock server.
   */
  static String ad(String videoUrl) {
    return "{\"type\":\"ssp\",\"sid\":\"s1\",\"template\":4,\"adObject\":{\"video\":{\"url\":\"" + videoUrl
        + "\",\"cover\":\"c\"},\"timeCount\":{\"interval\":3},\"title\":{\"text\":\"T\"},\"button\":{\"text\":\"B\"}}}";
  }

  /** Answers by path: the SDK's registrations, an ad fetch and a download can be in flight at once. */
  final List<String> paths = new CopyOnWriteArrayList<>();
  final Dispatcher byPath = new Dispatcher() {
    @Override public MockResponse dispatch(RecordedRequest request) {
      paths.add(request.getPath());
      // "/init" paths get the registration body. "/ad" paths get an ad whose video URL resolves to
      // /v.mp4 on this same server. Anything else, including that video, gets the body "video".
      if (request.getPath().startsWith("/init")) return new MockResponse().setBody("{\"uid\":\"u1\"}");
      if (request.getPath().startsWith("/ad")) return new MockResponse().setBody(ad(request.getRequestUrl().resolve("/v.mp4").toString()));
      return new MockResponse().setBody("video");
    }
  };

  final RewardedVideoListener listener = new RewardedVideoListener() {
    @Override public void onRewardedAdLoadSuccess(AdflyAd ad) { events.add("loaded " + ad.getUnitId()); }
    @Override public void onRewardedAdLoadFailure(AdflyAd ad, AdError e) { events.add("loadFailed " + e.getErrorCode() + " " + e.getErrorMessage()); }
    @Override public void onRewardedAdShowed(AdflyAd ad) { events.add("showed"); }
    @Override public void onRewardedAdShowError(AdflyAd ad, AdError e) { events.add("showError " + e.getErrorCode()); }
    @Override public void onRewardedAdClick(AdflyAd ad) { events.add("click"); }
    @Override public void onRewardedAdClosed(AdflyAd ad) { events.add("closed"); }
    @Override public void onRewardedAdCompleted(AdflyAd ad) { events.add("completed"); }
  };

  @Before public void setUp() throws Exception {
    server.setDispatcher(byPath);
    server.start();
    // The trailing slash is stripped so that paths such as /ad?unitId=u join without a double
    // slash.
    API.baseUrl = server.url("").toString().replaceAll("/$", "");
    manager.b();
    manager.c = false;
    manager.f = false;
  }

  @After public void tearDown() throws Exception {
    RxJavaPlugins.reset();
    server.shutdown();
  }

  RewardedVideoAdController startSdkAndController() {
    AdFlySdk.getInstance().start(app, new SdkConfiguration("k", "s"));
    RewardedVideoAdController controller = new RewardedVideoAdController("u");
    controller.setRewardedVideoListener(listener);
    return controller;
  }

  @Test public void loadWaitsForInitThenDownloadsAndShowsTheVideo() throws Exception {
    RewardedVideoAdController controller = startSdkAndController();
    controller.loadAd();
    // loading is already true before any network reply. Events appear only after the registration,
    // the ad fetch and the download have finished.
    assertTrue(controller.loading);
    await(() -> !events.isEmpty());

    assertEquals(Arrays.asList("loaded u"), events);
    // The registration is the first request seen, so loadAd waited for init before fetching
    // /ad?unitId=u.
    assertTrue(paths.get(0).startsWith("/init?sign="));
    assertTrue(paths.contains("/ad?unitId=u"));
    assertTrue(controller.isReady());
    assertEquals("s1", controller.getId());

    controller.show();
    // The activity is started from the application, so FLAG_ACTIVITY_NEW_TASK must be set. The
    // "uri" extra is a file URI whose content is the downloaded body.
    Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
    assertEquals(RewardedVideoCacheActivity.class.getName(), intent.getComponent().getClassName());
    assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    assertEquals("video", new String(java.nio.file.Files.readAllBytes(
        java.nio.file.Paths.get(java.net.URI.create(intent.getStringExtra("uri"))))));
    assertTrue(manager.f);
    // A second show while the first is still on screen reports 5009.
    controller.show();
    assertEquals("showError 5009", events.get(1));

    ActivityController<RewardedVideoCacheActivity> screen =
        Robolectric.buildActivity(RewardedVideoCacheActivity.class, intent).create();
    // Three seconds matches the ad's timeCount interval. With it, the run from create to destroy
    // reports showed, completed and closed in that order, and the ad is then no longer loaded.
    ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    screen.destroy();
    assertEquals(Arrays.asList("showed", "completed", "closed"), events.subList(2, 5));
    assertFalse(manager.f);
    assertFalse(controller.isAdLoaded());
  }

  @Test public void showChecksInitShowingLoadedAndCachedFileInOrder() throws Exception {
    RewardedVideoAdController controller = startSdkAndController();
    // The order of show's checks is traced here: before init 5001, after init with no ad 5003,
    // while showing 5009, and with the cached file deleted 5002.
    controller.show();
    assertEquals("showError 5001", events.get(0));

    AdFlySdk.getInstance().tryInitialize();
    await(AdFlySdk::isInitialized);
    controller.show();
    assertEquals("showError 5003", events.get(1));
    manager.f = true;
    controller.show();
    // While showing, loadAd fails at once with 5009 "Video is showing" instead of starting a
    // fetch.
    controller.loadAd();
    assertEquals(Arrays.asList("showError 5009", "loadFailed 5009 Video is showing"), events.subList(2, 4));
    manager.f = false;

    controller.loadAd();
    // Five events by then: the three show errors, the load failure and "loaded u".
    await(() -> events.size() == 5);
    // Deleting the cached video leaves a loaded ad with no file, which show reports as 5002.
    URLDiskCache.getInstance(app).loadCacheFile(server.url("/v.mp4").toString()).delete();
    controller.show();
    assertEquals("showError 5002", events.get(5));
    assertNull(manager.a);
    assertTrue(manager.c);  // a new fetch is running
  }

  @Test public void loadWithoutInitTimesOutAfter120Seconds() {
    // The TestScheduler stands in for Rx's computation scheduler, so the 120-second timeout can be
    // advanced without real waiting.
    TestScheduler time = new TestScheduler();
    RxJavaPlugins.setComputationSchedulerHandler(s -> time);
    RewardedVideoAdController controller = startSdkAndController();  // the main Looper never runs: no registration is sent
    controller.loadAd();
    controller.loadAd();  // skipped while loading
    // Nothing happens at 119 seconds. At 120 the timeout fires exactly once, so the skipped second
    // loadAd added no second timeout.
    time.advanceTimeBy(119, TimeUnit.SECONDS);
    assertTrue(events.isEmpty());
    time.advanceTimeBy(1, TimeUnit.SECONDS);
    assertEquals(Arrays.asList("loadFailed 5004 Load timeout."), events);
    assertFalse(controller.loading);
  }

  @Test public void rewardScreenButtonsCloseTheScreenAndReportTheClick() {
    SspRewardVideoShowActivity activity = Robolectric.buildActivity(SspRewardVideoShowActivity.class).create().get();
    activity.H = new CountDownTimer(10000, 1000) {
      @Override public void onTick(long left) { }
      @Override public void onFinish() { }
    }.start();
    Dialog endCard = new Dialog(activity);
    endCard.show();
    activity.E = endCard;
    // As asserted, the close listener cancels and clears H, dismisses and clears E, and finishes
    // the activity.
    new CloseButtonClickListener(activity).onClick(null);
    assertNull(activity.H);
    assertNull(activity.E);
    assertFalse(endCard.isShowing());
    assertTrue(activity.isFinishing());

    RewardedVideoAdController controller = new RewardedVideoAdController("u");
    controller.setRewardedVideoListener(listener);
    SspAdvert advert = SspAdvert.fromJson(new Gson(), JsonParser.parseString(ad("v")).getAsJsonObject());
    manager.a = advert;
    controller.currentAd = advert;
    // The ad is set as current on both the manager and the controller, and showCallback is
    // registered on manager.h. With that, a click on the action button reaches the listener. This
    // holds both for the ad's own RewardedVideo4AdObject and for an empty one.
    manager.h.add(controller.showCallback);
    new ActionButtonClickListener(activity, (RewardedVideo4AdObject) advert.getAdObject()).onClick(null);
    new ActionButtonClickListener(activity, new RewardedVideo4AdObject()).onClick(null);
    assertEquals(Arrays.asList("click", "click"), events);
  }
}
