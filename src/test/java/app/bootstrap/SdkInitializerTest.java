/*
 * Tests SDK start-up. SdkInitializer collects the advertising id, registers through
 * RegistrationManager against a MockWebServer and then calls its completion callback, after which
 * EasyLogStatsConfig builds a signed stats URL from the registration reply. Further tests cover
 * retry timing after failed registration, the foreground and background hooks, custom stats hosts,
 * and the tracker sources and consumers that move URLs between the cached and failed lists of
 * AdTrackersManager. Much of this state is static or persisted, so setUp resets the API base and
 * custom hosts, and tearDown restores the RxJava schedulers.
 */
package app.bootstrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.adfly.sdk.core.AdTrackersManager;
import com.adfly.sdk.core.Config;
import com.adfly.sdk.core.ConfigHelp;
import com.adfly.sdk.core.SdkConfiguration;
import com.adfly.sdk.core.bean.RegisterResponse;
import com.adfly.sdk.core.net.api.API;
import com.adfly.sdk.core.net.http.MD5;
import com.adfly.sdk.core.utils.PreferenceUtils;
import com.google.gson.Gson;
import com.google.gson.JsonPrimitive;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import io.reactivex.Observable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class SdkInitializerTest {
  /**
   * A registration reply with a uid, publisher data and the parts of the stats endpoint; its
   * secret s signs the stats URLs.
   */
  static final String REGISTERED = "{\"uid\":\"u1\",\"publisherName\":\"pub\",\"publisherFlag\":1,"
      + "\"easyLogInfo\":{\"key\":\"ek\",\"scheme\":\"https\",\"host\":\"h.example\",\"path\":\"/p\",\"secret\":\"s\"}}";
  final MockWebServer server = new MockWebServer();
  final Application app = RuntimeEnvironment.getApplication();

  /**
   * Idles the main looper in 5 ms steps until the condition holds, and fails the test after 5
   * seconds.
   */
  static void await(BooleanSupplier done) throws InterruptedException {
    long end = System.currentTimeMillis() + 5000;
    while (!done.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      ShadowLooper.idleMainLooper();
      Thread.sleep(5);
    }
  }

  @Before public void setUp() throws Exception {
    server.start();
    API.baseUrl = server.url("").toString().replaceAll("/$", "");
    // Clearing the custom hosts keeps a map set by one test from changing another test's stats
    // URL.
    CustomHosts.hosts = null;
  }

  @After public void tearDown() throws Exception {
    RxJavaPlugins.reset();
    server.shutdown();
  }

  @Test public void startCollectsIdsThenRegistersAndSignsTheStatsUrl() throws Exception {
    server.enqueue(new MockResponse().setBody(REGISTERED));
    AtomicInteger finished = new AtomicInteger();
    SdkInitializer init = new SdkInitializer(app, new SdkConfiguration("k", "secret"), finished::incrementAndGet);
    EasyLogStatsConfig stats = new EasyLogStatsConfig(init);
    // Before registration there is no reply to build the URL from, so requestUrl gives null.
    assertNull(stats.requestUrl("{}"));

    init.start();
    await(() -> finished.get() == 1);

    assertTrue(init.initialized);
    // The advertising id has 36 characters, the text form of a UUID, and is also persisted under
    // advertiser_id.
    assertEquals(36, Config.ADVERTISER_ID.length());
    assertEquals(Config.ADVERTISER_ID, PreferenceUtils.getString(app, "advertiser_id", null));
    String body = server.takeRequest().getBody().readUtf8();
    assertTrue(body, body.contains("\"appKey\":\"k\"") && body.contains(Config.ADVERTISER_ID));
    assertEquals("u1", ConfigHelp.getUid(app));
    // sign is the MD5 of the body followed by the secret; for body '{}' and secret 's' that is the
    // MD5 of '{}s'. Scheme, host and path come from easyLogInfo.
    assertEquals("https://h.example/p?sign=" + MD5.compute("{}s"), stats.requestUrl("{}"));
    Map<String, Object> params = stats.getExtraParams();
    assertEquals("ek", params.get("key"));
    assertEquals("pub", params.get("publisherName"));
    // noce is six characters long; key, publisherName and uid are copied from the reply.
    assertEquals(6, params.get("noce").toString().length());
    assertEquals("u1", params.get("uid"));

    // a lookup that finds no advertising id keeps the cached one
    String cached = Config.ADVERTISER_ID;
    app.getSharedPreferences("adid_settings", Context.MODE_PRIVATE).edit().putString("adid_key", "").commit();
    server.enqueue(new MockResponse().setBody(REGISTERED));
    new SdkInitializer(app, new SdkConfiguration("k", "secret"), finished::incrementAndGet).start();
    await(() -> finished.get() == 2);
    assertEquals(cached, Config.ADVERTISER_ID);
    assertEquals(cached, PreferenceUtils.getString(app, "advertiser_id", null));
  }

  @Test public void failedRegistrationRetriesAfterSquaredDelaysAndWaitsForTheNetwork() throws Exception {
    TestScheduler time = new TestScheduler();
    // Routing the computation scheduler to a TestScheduler lets the retry delays be advanced by
    // hand; tearDown undoes this.
    RxJavaPlugins.setComputationSchedulerHandler(s -> time);
    AtomicInteger finished = new AtomicInteger();
    SdkInitializer init = new SdkInitializer(app, new SdkConfiguration("k", "s"), finished::incrementAndGet);
    RegistrationManager manager = init.registrationManager;

    server.enqueue(new MockResponse().setResponseCode(500));
    manager.startRegistration();
    manager.startRegistration();  // one request at a time
    await(() -> manager.retryCount == 1);
    // After the failure, a receiver for connectivity changes is registered and a retry timer is
    // pending.
    assertTrue(Shadows.shadowOf(app).hasReceiverForIntent(new android.content.Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
    assertNotNull(manager.retryTimer);

    server.enqueue(new MockResponse().setResponseCode(500));
    // The delay grows with the square of the retry count, 10 s times count squared. After one
    // failure, nothing is sent at 9 s and the retry goes out at 10 s. After two failures the wait
    // is 40 s, so 39 s later there are still only two requests.
    time.advanceTimeBy(9, TimeUnit.SECONDS);
    assertEquals(1, server.getRequestCount());
    time.advanceTimeBy(1, TimeUnit.SECONDS);
    await(() -> manager.retryCount == 2);
    time.advanceTimeBy(39, TimeUnit.SECONDS);
    assertEquals(2, server.getRequestCount());

    // going to the background drops the timer; coming back registers at once
    new ForegroundBackgroundListener(init).onBackground();
    // onBackground cancels the pending timer and resets the retry count to zero.
    assertNull(manager.retryTimer);
    assertEquals(0, manager.retryCount);
    server.enqueue(new MockResponse().setBody(REGISTERED));
    init.initialized = true;
    new ForegroundBackgroundListener(init).onForeground();
    await(() -> finished.get() == 1);
    assertTrue(manager.isRegistered());
    assertEquals(new JsonPrimitive(1), Config.publisherFlag);
    // Three requests in all: the two failures and the registration started by onForeground.
    assertEquals(3, server.getRequestCount());
  }

  @Test public void customHostReplacesTheStatsHostOnlyWhenValidAndAllowed() {
    SdkInitializer init = new SdkInitializer(app, new SdkConfiguration("k", "s"), () -> { });
    EasyLogStatsConfig stats = new EasyLogStatsConfig(init);
    // The registration reply and publisher flag are set directly, so no network is involved.
    init.registrationManager.registerResponse = new Gson().fromJson(REGISTERED, RegisterResponse.class);
    Config.publisherFlag = new JsonPrimitive(1);
    CustomHosts.hosts = Collections.singletonMap("easylog", "c.example");
    // A valid host under the easylog key replaces the reply's host and keeps its path.
    // '.c.example' and 'local' are rejected, and a publisher flag of 0 also keeps the reply's
    // host.
    assertEquals("https://c.example/p", stats.requestUrl(null));
    CustomHosts.hosts = Collections.singletonMap("easylog", ".c.example");
    assertEquals("https://h.example/p", stats.requestUrl(null));
    CustomHosts.hosts = Collections.singletonMap("easylog", "local");
    assertEquals("https://h.example/p", stats.requestUrl(null));
    CustomHosts.hosts = Collections.singletonMap("easylog", "c.example");
    Config.publisherFlag = new JsonPrimitive(0);
    assertEquals("https://h.example/p", stats.requestUrl(null));
    init.registrationManager.registerResponse = new Gson().fromJson(
        REGISTERED.replace("\"secret\":\"s\"", "\"secret\":\"\""), RegisterResponse.class);
    // With an empty secret, requestUrl produces no URL at all.
    assertNull(stats.requestUrl(null));
  }

  @Test public void trackerSourcesAndConsumersMoveTheLists() throws Exception {
    AdTrackersManager trackers = new AdTrackersManager(app);
    for (int i = 0; i < 201; i++) {
      Observable.create(new CacheTrackerSource(trackers, "t" + i)).subscribe();
    }
    // After 201 additions, only t199 and t200 remain in the cached list.
    assertEquals(Arrays.asList("t199", "t200"), trackers.cachedTrackers);

    trackers.failedTrackers.addAll(Arrays.asList("a", "b"));
    Observable.create(new RemoveFailedTrackerSource(trackers, "x")).subscribe(new TrackerReportConsumer(trackers));
    // Removing a URL that is not in the failed list persists nothing. Removing a present one
    // writes the remaining list as JSON, which a new manager reads back.
    assertNull(PreferenceUtils.getString(app, "failed_trackers", null));
    Observable.create(new RemoveFailedTrackerSource(trackers, "a")).subscribe(new TrackerReportConsumer(trackers));
    assertEquals("[\"b\"]", PreferenceUtils.getString(app, "failed_trackers", null));
    assertEquals(Arrays.asList("b"), new AdTrackersManager(app).failedTrackers);
    Observable.create(new ClearTrackersSource(trackers)).subscribe(new ReportTrackersConsumer(trackers));
    // Clearing empties the list and persists it as an empty JSON array.
    assertEquals("[]", PreferenceUtils.getString(app, "failed_trackers", null));

    new ReportFailedTrackersTask(trackers).run();
    // With no failed trackers, the report task sends no request. With one URL it requests that URL
    // and drops it from the list once the call succeeds.
    assertEquals(0, server.getRequestCount());
    server.enqueue(new MockResponse());
    trackers.failedTrackers.add(server.url("/track").toString());
    new ReportFailedTrackersTask(trackers).run();
    await(trackers.failedTrackers::isEmpty);
    assertEquals("/track", server.takeRequest().getPath());
  }
}
