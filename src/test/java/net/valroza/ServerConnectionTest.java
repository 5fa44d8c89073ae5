/*
 * Starts GameActivity against a loopback WebSocket server and checks the game-server connection.
 * Packets from Tracker and PurchaseReporter reach the server, and server packets come back as
 * ReplyMessage events. Login replies fill Tracker's getters in both payload forms, and a closed
 * connection stays down. setUp starts the server, sets up the Activity, registers the recorder,
 * points the URLs at the server and connects, in that order. stop restores the global switches and
 * clears the billing lists.
 */
package net.valroza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.core.Tracker;
import app.metrics.EnvironmentChecker;
import app.metrics.PurchaseReporter;
import app.protocol.ReplyMessage;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.game.GameActivity;
import com.appsflyer.ServerUrls;
import com.appsflyer.AppSwitches;
import com.appsflyer.AttributionSdk;

import events.EventBus;
import events.EventListener;
import events.EventType;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The game-server connection from the start, against a WebSocket host on loopback. */
@RunWith(RobolectricTestRunner.class)
public class ServerConnectionTest {
    /**
     * Recorded events are static because the recorder is registered on the process-wide EventBus.
     * The list is cleared each setUp rather than the listener being removed.
     */
    private static final List<Object> posted = new CopyOnWriteArrayList<>();
    private static final EventListener RECORDER = (type, data) -> posted.add(data);

    private final MockWebServer server = new MockWebServer();
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    /**
     * The field is volatile because the server thread sets it and the test thread reads it.
     */
    private volatile WebSocket serverSide;
    private ActivityController<GameActivity> game;

    @Before
    public void startAndConnect() throws Exception {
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
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        game = Robolectric.buildActivity(GameActivity.class).setup();
        // Clearing here, before connect, means any CONNECTED event found later came from this
        // test's own connection.
        posted.clear();
        EventBus.getInstance().register(RECORDER, EventType.CONNECTION_STATE);
        EventBus.getInstance().register(RECORDER, EventType.REPLY);

        // This leaves the loopback server as the only base URL to connect to.
        ServerUrls.baseUrls = new String[]{"ws://127.0.0.1:" + server.getPort() + "/"};
        // with reporting allowed the URL gets the stored uid, whose hidden pref key holds a Long: ClassCastException
        EnvironmentChecker.getInstance().setReportingAllowed(false);
        WebSocketConnection.getInstance().setCustomUrl("s1"); // builds the URLs again from the setting
        ConnectionManager.getInstance().connect();
        // Waiting for both sides ensures that the client reports connected and that the server
        // holds a socket the tests can send on.
        await(() -> ConnectionManager.getInstance().isConnected() && serverSide != null);
    }

    @After
    public void stop() throws Exception {
        // These global switches are set back to their defaults so the next test starts with newSdk
        // on and reporting allowed.
        AppSwitches.setNewSdk(true);
        EnvironmentChecker.getInstance().setReportingAllowed(true);
        server.shutdown();
        for (String store : new String[]{"owned", "history"}) { // the store holds no purchase of this test's after it
            // owned and history are static lists on BillingClient, so they are cleared through
            // reflection.
            Field field = BillingClient.class.getDeclaredField(store);
            field.setAccessible(true);
            ((List<?>) field.get(null)).clear();
        }
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // The deadline is five seconds, after which the assertion fails with "timed out".
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The next packet the server received that contains the text. */
    private JSONObject sent(String text) throws Exception {
        // Packets without the text are dropped from the queue. Each call therefore consumes
        // everything up to its match, and a later call cannot find a packet skipped earlier.
        while (true) {
            String packet = received.poll(5, TimeUnit.SECONDS);
            assertTrue("nothing sent", packet != null);
            if (packet.contains(text)) {
                return new JSONObject(packet);
            }
        }
    }

    @Test
    public void packetsGoBothWaysAndAClosedConnectionBacksOff() throws Exception {
        assertTrue(posted.contains(ConnectionManager.ConnectionState.CONNECTED));
        Tracker.getInstance().reportIds(Arrays.asList(3, 5));
        // reportIds sends a packet whose data.codes holds the ids as a JSON array.
        assertEquals("[3,5]", sent("codes").getJSONObject("data").getJSONArray("codes").toString());

        serverSide.send("{\"type\":\"t\",\"data\":{}}");
        // The newest recorded event becomes a ReplyMessage that keeps the type field and the full
        // raw text.
        await(() -> posted.get(posted.size() - 1) instanceof ReplyMessage);
        ReplyMessage reply = (ReplyMessage) posted.get(posted.size() - 1);
        assertEquals("t", reply.type);
        assertEquals("{\"type\":\"t\",\"data\":{}}", reply.rawJson);

        serverSide.close(1000, "bye");
        await(() -> ConnectionManager.getInstance().isDisconnected());
        // the back-off's tries stop at DeviceInfo.isNetworkAvailable (hidden service name): no new connection
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(ConnectionManager.getInstance().isDisconnected());
        // Only the original connection ever reached the server, which gives a request count of 1.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void settingsReplyReachesTheGettersOnBothPaths() throws Exception {
        // login replies are typed with a hidden name, "" at run time
        serverSide.send("{\"type\":\"\",\"data\":{\"headline\":\"h1\",\"settings\":{\"version\":\"1\","
                + "\"extras\":{\"x\":1,\"y\":0},\"display\":{\"scale\":2.5},\"labels\":{\"k\":{\"a\":\"b\"}}}}}");
        // Extras with value 1 turn a function on and 0 turns it off. display.scale feeds getScale,
        // headline feeds getUserId, and each labels entry appears in
        // AttributionSdk.conversionData.
        await(() -> Tracker.getInstance().getEnableFunc("x"));
        assertFalse(Tracker.getInstance().getEnableFunc("y"));
        assertEquals(2.5f, Tracker.getInstance().getScale(), 0);
        assertEquals("h1", Tracker.getInstance().getUserId());
        assertTrue(AttributionSdk.conversionData.containsKey("k"));

        // With newSdk off the reply carries user.userId and config instead of headline and
        // settings, and the same getters pick them up.
        AppSwitches.setNewSdk(false);
        serverSide.send("{\"type\":\"\",\"data\":{\"user\":{\"userId\":\"u9\"},\"config\":{\"version\":\"2\","
                + "\"extras\":{\"z\":1},\"display\":{\"scale\":4}}}}");
        await(() -> Tracker.getInstance().getEnableFunc("z"));
        assertEquals(4f, Tracker.getInstance().getScale(), 0);
        assertEquals("u9", Tracker.getInstance().getUserId());
    }

    @Test
    public void purchasesAndConsumedOrdersAreReportedToTheServer() throws Exception {
        // the login reply's settings name the one-time SKUs, which billing then loads
        serverSide.send("{\"type\":\"\",\"data\":{\"settings\":{\"filters\":{\"whitelist\":[{\"name\":\"g\",\"value\":\"gem8\"}]}}}}");
        await(() -> posted.get(posted.size() - 1) instanceof ReplyMessage);
        String purchase = "{\"productId\":\"gem8\",\"orderId\":\"o8\",\"purchaseToken\":\"t8\"}";
        // deliverPurchase hands the purchase to billing. The query packet's productId field then
        // holds the whole purchase JSON, purchaseToken holds the signature, and packageName holds
        // the app's package.
        BillingClient.deliverPurchase(new Purchase(purchase, "sig8"));
        JSONObject query = sent("gem8").getJSONObject("data");
        assertEquals(purchase, query.getString("productId"));
        assertEquals("sig8", query.getString("purchaseToken"));
        assertEquals("com.android.game", query.getString("packageName"));

        // the consumed-order set is kept in a file with a hidden name: nothing is kept, each call sends again
        PurchaseReporter.getInstance().consumeBillingIapPurchase("o8");
        PurchaseReporter.getInstance().consumeBillingIapPurchase("o8");
        // Each consume call produces its own packet, and both are labelled o8.
        assertEquals("o8", sent("o8").getJSONObject("data").getString("label"));
        assertEquals("o8", sent("o8").getJSONObject("data").getString("label"));

        // pending reports are keyed by a hidden field: none is kept over pause and resume, none sent again
        game.pause().resume();
        ShadowLooper.idleMainLooper();
        // No packet arrives within 200 ms of the pause and resume.
        assertEquals(null, received.poll(200, TimeUnit.MILLISECONDS));
    }
}
