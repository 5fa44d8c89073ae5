/*
 * Drives the static SdkBridge entry points that the game engine calls, against a GameActivity
 * started under Robolectric, and checks that each call reaches the ad managers, the analytics
 * recorders, billing, device services or the server connection. Answers meant for the JS side are
 * read back from ExportJavaFunction.calls, which is emptied before every test. Work that the
 * bridge posts is flushed by idling the main looper. Tests that need the server call
 * startConnected, which runs a MockWebServer on loopback. That server upgrades the first request
 * to a WebSocket, queues every text frame it receives in received, and keeps its own end in
 * serverSide so a test can send replies. The @After method puts the process-wide switches back and
 * shuts the server down.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ad.spin.SpinManager;
import ads.BannerAdManager;
import ads.InterstitialAdManager;
import ads.RewardedAdManager;
import analytics.Identity;
import analytics.TrackingBackend;
import app.billing.BillingFacade;
import app.metrics.EnvironmentChecker;
import app.payload.JsonSerializable;
import client.NetworkClient;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.android.game.GameActivity;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.appsflyer.ErrorReporter;
import com.appsflyer.ServerUrls;
import com.appsflyer.AppSwitches;
import com.appsflyer.AttributionSdk;
import com.umeng.analytics.MobclickAgent;

import layaair.game.browser.ExportJavaFunction;
import net.valroza.ConnectionManager;
import net.valroza.WebSocketConnection;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The engine's calls through SdkBridge into the started app. */
@RunWith(RobolectricTestRunner.class)
public class SdkBridgeTest {
    /**
     * Set by start(); tests read this activity's window, views and system services.
     */
    private GameActivity game;
    private final MockWebServer server = new MockWebServer();
    /**
     * Holds the text frames that reached the server end of the WebSocket, in arrival order. It is
     * filled on the listener's thread and drained by awaitSent, which is why it is a blocking
     * queue.
     */
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    /**
     * Marked volatile because onOpen writes it on the server's thread while the test thread reads
     * it in await and when sending replies.
     */
    private volatile WebSocket serverSide;

    @Before
    public void clearAnswers() {
        // answer() takes the last recorded call, so entries left over from an earlier test would
        // otherwise be read as this test's answer.
        ExportJavaFunction.calls.clear();
    }

    @After
    public void stop() throws Exception {
        // These switches and the reporting flag are static and outlive the test, so they are
        // turned back on for whichever test runs next.
        AppSwitches.setNewSdk(true);
        AppSwitches.setExtraAdSdks(true);
        EnvironmentChecker.getInstance().setReportingAllowed(true);
        server.shutdown();
    }

    /**
     * Creates, starts and resumes the activity, then runs everything it posted to the main looper,
     * so start-up work is finished before a test calls in.
     */
    private void start() {
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    /** The start, then its server connection pointed at a WebSocket host on loopback. */
    private void startConnected() throws Exception {
        // The queued response upgrades the next request to a WebSocket, and the listener's
        // callbacks run on the server's threads rather than the test thread.
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                serverSide = webSocket;
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                received.add(text);
            }
        }));
        // Port 0 lets the system pick a free port, which getPort reads back to build the URL
        // below.
        server.start(InetAddress.getLoopbackAddress(), 0);
        start();
        // This is set after start() and before connect(), so the connection made below is built
        // from this URL list.
        ServerUrls.baseUrls = new String[]{"ws://127.0.0.1:" + server.getPort() + "/"};
        EnvironmentChecker.getInstance().setReportingAllowed(false); // else the stored uid's hidden key fails the URL
        WebSocketConnection.getInstance().setCustomUrl("s1");
        ConnectionManager.getInstance().connect();
        // Both conditions must hold: the client reports that it is connected, and onOpen has
        // stored the server socket that later replies are sent on.
        await(() -> ConnectionManager.getInstance().isConnected() && serverSide != null);
    }

    /**
     * Polls every 10 ms for up to 5 s, idling the main looper between polls so callbacks and
     * settings handling posted there can run. The assertion fails the test once the deadline
     * passes.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Waits until the server has received each of the packets (others may come between). */
    private void awaitSent(String... packets) throws InterruptedException {
        // Uses a set, so order is ignored and unexpected packets are dropped. For awaitSent("a",
        // "b") with arrivals a, x, b, the loop ends after three polls; a poll that waits 5 s and
        // gets nothing fails the test.
        Set<String> missing = new HashSet<>(List.of(packets));
        while (!missing.isEmpty()) {
            String packet = received.poll(5, TimeUnit.SECONDS);
            assertNotNull("not sent: " + missing, packet);
            missing.remove(packet);
        }
    }

    /** The last answer handed to the JS callback, checking its callback object and (hidden) method. */
    private static Object answer(String cb) {
        // If nothing was recorded since clearAnswers, size() - 1 is -1 and the get throws, so a
        // missing answer also fails the test.
        ExportJavaFunction.Call call = ExportJavaFunction.calls.get(ExportJavaFunction.calls.size() - 1);
        assertEquals(cb, call.cb);
        assertEquals("", call.method);
        return call.value;
    }

    @Test
    public void initLiftsTheMaskAndClearsTheCacheLoginStoresTheIdentity() {
        start();
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        // Takes the topmost child of the decor view; the assertions below expect init to remove it
        // later.
        View mask = decor.getChildAt(decor.getChildCount() - 1);
        CacheStore.getInstance().saveCampaignId("c1");
        SdkBridge.init("");
        assertTrue(ActivityHolder.getInstance().initCalled);
        ShadowLooper.idleMainLooper(5, TimeUnit.MILLISECONDS);
        assertNotNull(mask.getParent());
        assertEquals("c1", CacheStore.getInstance().get("campaignId"));
        // Idling advances the looper clock. After 5 ms the mask and the campaign id are still
        // present, and after 605 ms in total both are gone, so the delayed step runs somewhere in
        // that window.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertNull(mask.getParent());
        assertNull(CacheStore.getInstance().get("campaignId"));

        SdkBridge.onLoginSuccess("u1", "https://analytics.example.invalid/a/");
        ShadowLooper.idleMainLooper();
        // uid and analytics URL are stored under one hidden key: the URL, its slash dropped, wins
        assertEquals("https://analytics.example.invalid/a", Identity.getUid());
    }

    @Test
    public void adCallsReachTheAdStackAndCallbacksAnswerTheGame() {
        // The unit ids are set before start() so they are already in place while the activity sets
        // up its ads.
        RewardedAdManager.getInstance().setAdUnitId("unit-r");
        InterstitialAdManager.getInstance().setAdUnitId("unit-i");
        BannerAdManager.getInstance().setAdUnitId("unit-b");
        start();
        // Cleared so that the ad-event list checked after the interstitial holds only that one
        // event.
        CacheStore.getInstance().clear();
        assertTrue(SdkBridge.hasRewardedVideoAd("p"));
        assertTrue(SdkBridge.hasInterstitialAd("p"));
        SdkBridge.callbackHasRewardedVideoAd("rv", "p");
        assertEquals(true, answer("rv"));
        SdkBridge.callbackHasInterstitialAd("in", "p");
        assertEquals(true, answer("in"));

        // Fetched with the same unit id so its ready flag shows when the show actually ran: still
        // ready right after the call, and not ready once the posted work has run.
        MaxRewardedAd rewarded = MaxRewardedAd.getInstance("unit-r", game);
        SdkBridge.showRewardedVideoAd("p");
        assertTrue(rewarded.isReady()); // posted to the main thread
        ShadowLooper.idleMainLooper();
        assertFalse(rewarded.isReady()); // shown
        rewarded.close();
        SdkBridge.showInterstitialAd("q");
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("interstitialAdDisplayed:q"), CacheStore.getInstance().getAdEvents());

        // The first child of the content frame is the game view, and the banner is expected as its
        // first child.
        ViewGroup gameView = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        // Position 0 puts the banner at the bottom, as the gravity check below confirms.
        SdkBridge.showBannerAd(0);
        ShadowLooper.idleMainLooper();
        View banner = gameView.getChildAt(0);
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        SdkBridge.dismissBannerAd();
        ShadowLooper.idleMainLooper();
        assertNull(banner.getParent());

        // icons: with the secondary SDKs on, the answers are OkSpin's; switched off, nothing reaches them
        SdkBridge.okSpinLoadIconAd("bridge-icon");
        ShadowLooper.idleMainLooper();
        assertEquals(SpinManager.getInstance().isIconReady("bridge-icon"), SdkBridge.okSpinIsIconReady("bridge-icon"));
        AppSwitches.setExtraAdSdks(false);
        assertFalse(SdkBridge.okSpinIsIconReady("bridge-icon") || SdkBridge.okSpinIsInteractiveReady("bridge-icon"));
        ViewGroup content = game.findViewById(android.R.id.content);
        // Counts the content children before the icon calls, so an icon view added by either call
        // would change the count.
        int views = content.getChildCount();
        SdkBridge.adFlyShowIconAd("fly", 80, 80, 5, 6, false);
        SdkBridge.okSpinShowIconAd("bridge-icon", 80, 80, 5, 6);
        ShadowLooper.idleMainLooper();
        assertEquals(views, content.getChildCount());

        // The debugger call only logs a line naming the activity, so the test looks for that line
        // in Robolectric's captured logs.
        SdkBridge.showMediationDebugger();
        assertTrue(ShadowLog.getLogs().stream().anyMatch(item -> ("mediation debugger for " + game).equals(item.msg)));
    }

    @Test
    public void eventsReachOwnAnalyticsUmengAndErrorReporting() throws Exception {
        start();
        AttributionSdk.events.clear();
        List<String> dispatched = new ArrayList<>();
        // Swaps the Tracker's static backend, via reflection, for a TrackingBackend proxy. The
        // proxy records the JSON of the second argument of each dispatch and ignores every other
        // method. The finally block restores the original so later tests see it.
        Field backend = analytics.Tracker.class.getDeclaredField("tracker");
        backend.setAccessible(true);
        Object started = backend.get(null); // the start's channel is hidden: a backend that drops all
        backend.set(null, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{TrackingBackend.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("dispatch")) {
                        dispatched.add(((JsonSerializable) args[1]).toJson().toString());
                    }
                    return null;
                }));
        try {
            SdkBridge.logEvent("lvl");
            SdkBridge.logEvent(""); // refused by the bridge's own (hidden, "") key check
            SdkBridge.logEventStatus("stage", "3");
            SdkBridge.logEventNormal("m", "{\"n\":1,\"o\":{\"p\":\"q\"}}");
            // The four dispatched entries checked below come from lvl, stage, m and map; the empty
            // and the malformed values send nothing.
            SdkBridge.logEventNormal("empty", "");
            SdkBridge.logEventNormal("bad", "{");
            SdkBridge.logEventNormal("map", Collections.<String, Object>singletonMap("k", 2));
        } finally {
            backend.set(null, started);
        }
        // Only logEvent and logEventStatus also reach AttributionSdk, and the empty name is
        // refused by both channels.
        assertEquals(List.of("lvl", "stage"), AttributionSdk.events);
        // name and value share one hidden JSON key: the value is what is sent
        assertEquals(List.of("{\"\":1}", "{\"\":\"3\"}", "{\"\":{\"n\":1,\"o\":{\"p\":\"q\"}}}", "{\"\":{\"k\":2}}"), dispatched);

        // The list is counted rather than cleared, so only the events added from here on are
        // compared.
        int umeng = MobclickAgent.events.size();
        SdkBridge.onEvent("k");
        SdkBridge.onEvent("k", "v");
        SdkBridge.onEventMap("k", "{\"a\":\"b\"}");
        SdkBridge.onEventMap("k", "{bad");
        SdkBridge.onEventValue("k", "{bad", 7);
        assertEquals(umeng, MobclickAgent.events.size()); // posted to the main thread
        ShadowLooper.idleMainLooper();
        List<String> heard = new ArrayList<>();
        // Each event is rendered as id, label, attributes and value. Five calls give four events:
        // onEventMap with malformed JSON sends nothing, while onEventValue with the same JSON
        // still sends, with empty attributes and value 7.
        for (MobclickAgent.Event e : MobclickAgent.events.subList(umeng, MobclickAgent.events.size())) {
            heard.add(e.id + " " + e.label + " " + e.attributes + " " + e.value);
        }
        assertEquals(List.of("k null {} 0", "k v {} 0", "k null {a=b} 0", "k null {} 7"), heard);

        // The message goes straight to ErrorReporter, so it is checked as the last recorded error.
        SdkBridge.reportError("boom");
        assertEquals("boom", ErrorReporter.errors.get(ErrorReporter.errors.size() - 1));
    }

    @Test
    public void billingAnswersUnpaidAndConsumedOrdersGoToTheServer() throws Exception {
        // Registered with the billing client before start so that a later SKU query can return a
        // price for gem9.
        BillingClient.addSkuDetails(new SkuDetails("{\"productId\":\"gem9\",\"type\":\"inapp\",\"price\":\"$0.99\"}"));
        startConnected();
        // true from a start; false for good once anything in the process asked for subscription SKUs
        // (both SKU types are hidden, "": the subscription query never counts as done)
        SdkBridge.callbackBillingInitSuccess("bill");
        assertEquals(SdkBridge.isBillingInitSuccess(), answer("bill"));
        // the login reply's settings name the SKUs that billing loads
        serverSide.send("{\"type\":\"\",\"data\":{\"settings\":{\"filters\":{\"whitelist\":[{\"name\":\"g\",\"value\":\"gem9\"}]}}}}");
        // A non-empty price shows that the settings reply was handled and the SKU query for gem9
        // was answered.
        await(() -> !BillingFacade.getSkuPrice("gem9").isEmpty());

        // An id with no loaded details shows no toast, which is what separates it from the known
        // SKU below.
        SdkBridge.launchBillingFlow("unknown");
        assertEquals(0, ShadowToast.shownToastCount());
        SdkBridge.launchBillingFlow("gem9"); // the Play stand-in cancels: the (hidden) cancel toast, nothing owned
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(BillingFacade.isOwned("gem9"));

        // The consumed order id travels to the server as the label of a packet.
        SdkBridge.consumeBillingIapPurchase("o9");
        awaitSent("{\"data\":{\"label\":\"o9\"},\"type\":\"\"}");
    }

    @Test
    public void deviceAndLocale() {
        start();
        assertFalse(SdkBridge.isNetworkAvailable()); // hidden connectivity service name
        SdkBridge.callbackNetworkAvailable("net");
        assertEquals(false, answer("net"));
        // hidden separators: split("") cuts "en_US" into letters, the first two survive
        assertEquals("en", SdkBridge.countryLanguageCode());
        SdkBridge.callbackCountryLanguageCode("lang");
        assertEquals("en", answer("lang"));
        assertEquals("US", SdkBridge.countryCode());
        SdkBridge.callbackCountryCode("cc");
        assertEquals("US", answer("cc"));

        // Neither vibration call leaves the vibrator running; this is checked after the posted
        // work has run.
        SdkBridge.vibrateOneShot(200, 128);
        SdkBridge.vibrateWaveform("{\"\":[0,100]}", -1);
        ShadowLooper.idleMainLooper();
        Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
        assertFalse(Shadows.shadowOf(vibrator).isVibrating()); // hidden vibrator service name
        SdkBridge.vibrateCancel();

        // Robolectric hands back started intents newest first, so the launch for the empty package
        // is checked before the one for the other package.
        SdkBridge.openAppInPlay("com.example.other");
        SdkBridge.openAppInPlay("");
        ShadowLooper.idleMainLooper();
        // the app key (campaign label) is unset before the server's settings: no referrer
        assertEquals("market://details?id=com.android.game", // own package for ""
                Shadows.shadowOf(game.getApplication()).getNextStartedActivity().getDataString());
        assertEquals("market://details?id=com.example.other",
                Shadows.shadowOf(game.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void serverValuesAndRequestsOnBothSdkPaths() throws Exception {
        startConnected();
        serverSide.send("{\"type\":\"\",\"data\":{\"headline\":\"h12\",\"settings\":{\"version\":\"1\",\"extras\":{\"f12\":1}}}}");
        // Once f12 reads as enabled, the settings reply has been applied, so the values read next
        // come from it.
        await(() -> SdkBridge.getEnableFunc("f12"));
        assertFalse(SdkBridge.getEnableFunc("g"));
        assertEquals("h12", SdkBridge.ipCountryCode()); // the user id stands for the IP country
        SdkBridge.callbackIpCountryCode("ip");
        assertEquals("h12", answer("ip"));
        long now = SdkBridge.serverTimeMillisLong();
        // No other time has been synced yet, so server time should be within 5 s of the device
        // clock.
        assertTrue(Math.abs(now - System.currentTimeMillis()) < 5000);
        // Rounds now down to a multiple of 131072 and adds 60000; for example, now = 1,000,000
        // gives 917,504 + 60,000 = 977,504. At timestamps of today's size, a float's 24-bit
        // significand cannot hold the added minute, so the 1 s tolerance on the double result
        // would fail if it went through a float.
        app.billing2.TimeSync.getInstance().syncServerTime(now / 131_072 * 131_072 + 60_000); // a minute off as a float
        assertEquals((double) SdkBridge.serverTimeMillisLong(), SdkBridge.serverTimeMillis(), 1000);
        SdkBridge.callbackServerTimeLong("t");
        // The long callback hands the JS side a boxed Long rather than a double.
        assertTrue(answer("t") instanceof Long);

        SdkBridge.pMaxGetConfig("{\"ids\":[1,2]}"); // the list's key is hidden: an empty list is asked for
        SdkBridge.pMaxCreate(4, "buy", "debug"); // type and debug flag share one hidden key
        SdkBridge.stuffCreate(6, "{\"x\":1}");
        SdkBridge.clearSdkState();
        SdkBridge.updateOrderState("{}"); // nothing on this path
        SdkBridge.orderHistory("{}");
        // The four expected packets come from the config, create, stuff and clear/history calls;
        // awaitSent does not check their order.
        awaitSent("{\"data\":{\"codes\":[]},\"type\":\"\"}", "{\"data\":{\"count\":4,\"label\":\"{\\\"\\\":\\\"debug\\\"}\"},\"type\":\"\"}",
                "{\"data\":{\"count\":6,\"label\":\"{\\\"x\\\":1}\"},\"type\":\"\"}", "{\"data\":{},\"type\":\"\"}");

        AppSwitches.setNewSdk(false); // legacy path: HTTP requests to the server's base URL
        NetworkClient.getInstance().setBaseUrl(server.url("/").toString());
        // On the legacy path the reply carries user and config, and ipCountryCode now returns the
        // user id.
        serverSide.send("{\"type\":\"\",\"data\":{\"user\":{\"userId\":\"u12\"},\"config\":{\"version\":\"2\",\"extras\":{\"z12\":1}}}}");
        await(() -> SdkBridge.getEnableFunc("z12"));
        assertEquals("u12", SdkBridge.ipCountryCode());
        // Taking the upgrade request first leaves only the posted bodies for the loop below.
        server.takeRequest(); // the WebSocket upgrade
        // Five success replies are queued for the HTTP posts these calls may make.
        for (int i = 0; i < 5; i++) {
            server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        }
        SdkBridge.pMaxGetConfig("{\"ids\":[1,2]}");
        SdkBridge.pMaxCreate(4, "buy", "debug");
        SdkBridge.stuffCreate(6, "{\"x\":1}");
        SdkBridge.clearSdkState();
        SdkBridge.orderHistory("{}");
        SdkBridge.updateOrderState("{}"); // nothing on this path either
        Set<String> missing = new HashSet<>(List.of("{\"keys\":[\"\"]}", "{\"code\":4,\"params\":{\"\":\"debug\"},\"action\":\"\"}",
                "{\"code\":6,\"params\":{\"\":\"{\\\"x\\\":1}\"},\"action\":\"\"}", "{}"));
        // Bodies are matched as a set, and each takeRequest waits up to 5 s. Unmatched bodies are
        // ignored, and a null request means an expected body never arrived.
        while (!missing.isEmpty()) {
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            assertNotNull("not posted: " + missing, request);
            missing.remove(request.getBody().readUtf8());
        }
    }
}
