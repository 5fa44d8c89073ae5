/*
 * Tests HostSelector, which opens WebSocket connections to several mirror hosts and keeps the
 * first one to open. Each host is a loopback MockWebServer whose queued responses decide its fate:
 * a 403 fails, NO_RESPONSE hangs, and upgrade() opens and sends "hello". The selector subclass
 * captures the FetchStrategy in use. The selector keeps per-host weights from past results, and a
 * fresh HostSelector reads the same weights. On the next start these weights lead to a staggered
 * strategy instead of a parallel one. Callbacks arrive on the main looper, so every wait idles it.
 */
package download.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.store.SdkConfig;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class HostSelectorTest {
    /**
     * Servers are kept in creation order so tests can index them by host position, and tearDown
     * shuts all of them down.
     */
    private final List<MockWebServer> servers = new ArrayList<>();
    private HostSelector selector;
    private FetchStrategy strategy;
    private MirrorConnection winner;
    private int exhausted;
    private WebSocket messageSocket;
    private String message;

    /**
     * On success the test installs its own listener on the winning connection. The "hello" the
     * server sends on open then reaches the test together with the socket it came on.
     */
    private final HostSelector.SelectorListener listener = new HostSelector.SelectorListener() {
        @Override
        public void onSuccess(MirrorConnection call, Response response) {
            winner = call;
            call.setListener(new WebSocketListener() {
                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    messageSocket = webSocket;
                    message = text;
                }
            });
        }

        @Override
        public void onExhausted() {
            exhausted++;
        }
    };

    @Before
    public void setUp() {
        SdkConfig.init(RuntimeEnvironment.getApplication());
        selector = new HostSelector() {
            @Override
            public void onSuccess(FetchStrategy s, MirrorConnection call, Response response) {
                strategy = s;
                super.onSuccess(s, call, response);
            }
        };
    }

    @After
    public void tearDown() throws Exception {
        for (MockWebServer server : servers) {
            server.shutdown();
        }
    }

    @Test
    public void firstHostToOpenWinsThenTheHistoryStaggers() throws Exception {
        String refusing = host(new MockResponse().setResponseCode(403));
        String slow = host(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        // The fast host queues two upgrades, one for each start in this test.
        String fast = host(upgrade(), upgrade());

        selector.start(new String[]{refusing, slow, fast}, listener);
        // The wait also requires that no candidate is still RUNNING, so the connection states read
        // below are final.
        await(() -> strategy != null && message != null && !running(strategy));
        assertTrue(strategy instanceof ParallelStrategy);
        assertEquals(fast, winner.getUrl());
        Map<String, MirrorConnection.State> states = new HashMap<>();
        for (FetchStrategy.Candidate candidate : strategy.candidates) {
            states.put(candidate.url, candidate.connection.getState());
        }
        assertEquals(MirrorConnection.State.FAILED, states.get(refusing));
        assertEquals(MirrorConnection.State.CANCELED, states.get(slow));
        assertEquals(MirrorConnection.State.OPEN, states.get(fast));
        assertSame(winner, messageSocket);
        assertEquals("hello", message);
        // After one win the fast host weighs 3 and the slow host 0. A new HostSelector also reads
        // 3, so the weights outlive the instance.
        assertEquals(3, selector.weightOf(fast));
        assertEquals(0, selector.weightOf(slow));
        assertEquals(3, new HostSelector().weightOf(fast));

        // within five minutes: staggered, the heaviest host first, the others never tried
        int slowTries = servers.get(1).getRequestCount();
        winner = null;
        selector.start(new String[]{refusing, slow, fast}, listener);
        await(() -> winner != null);
        // Six seconds of main-looper time is enough for any delayed attempt on another host to
        // have started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(strategy instanceof StaggeredStrategy);
        assertEquals(fast, winner.getUrl());
        // The refusing host still has only its request from the first run.
        assertEquals(1, servers.get(0).getRequestCount());
        assertEquals(slowTries, servers.get(1).getRequestCount());
    }

    @Test
    public void staggeredTriesTheNextHostTwoSecondsAfterTheFirst() throws Exception {
        String a = host();
        // Host b refuses its first request and upgrades on its second.
        String b = host(new MockResponse().setResponseCode(403), upgrade());
        // a opens only once b has been asked: a host cancelled before it is asked never reaches its server
        servers.get(0).setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                if (servers.get(0).getRequestCount() > 1) {
                    return new MockResponse().setResponseCode(403);
                }
                servers.get(1).takeRequest(5, TimeUnit.SECONDS);
                return upgrade();
            }
        });
        selector.start(new String[]{a, b}, listener);
        // With no history the first run asks both hosts, and a opens while b refuses.
        await(() -> winner != null && !running(strategy));
        assertEquals(a, winner.getUrl());

        winner = null;
        selector.start(new String[]{a, b}, listener);
        await(() -> servers.get(0).getRequestCount() == 2);
        // Sleeping and idling give an immediate attempt on b time to appear. b's count staying at
        // 1 shows that it is not tried at once.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, servers.get(1).getRequestCount());
        // Two more seconds of looper time is when b is tried, and this time it opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> winner != null);
        assertEquals(b, winner.getUrl());
        // a won the first run and failed the second, so its weight is 1. b failed first and won
        // second, so its weight is 2.
        assertEquals(1, selector.weightOf(a));
        assertEquals(2, selector.weightOf(b));
    }

    @Test
    public void allHostsFailingEndsExhaustedOnce() throws Exception {
        selector.start(new String[]{host(new MockResponse().setResponseCode(403)),
                host(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START))}, listener);
        await(() -> exhausted > 0);
        // The extra wait and idle give a second onExhausted call the chance to arrive, so the
        // count of 1 is meaningful.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, exhausted);
        assertNull(winner);
    }

    /**
     * This returns true while any candidate connection is still RUNNING.
     */
    private static boolean running(FetchStrategy strategy) {
        for (FetchStrategy.Candidate candidate : strategy.candidates) {
            if (candidate.connection.getState() == MirrorConnection.State.RUNNING) {
                return true;
            }
        }
        return false;
    }

    private static MockResponse upgrade() {
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                webSocket.send("hello");
            }
        });
    }

    private String host(MockResponse... responses) throws Exception {
        MockWebServer server = new MockWebServer();
        for (MockResponse response : responses) {
            server.enqueue(response);
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        servers.add(server);
        return "ws://127.0.0.1:" + server.getPort() + "/";
    }

    /**
     * This polls up to 1000 rounds of 10 ms, about ten seconds, idling the main looper each round.
     * The final assert fails if the condition never held.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
