/*
 * Drives WaterfallManager against local MockWebServer hosts under Robolectric. Each host serves
 * its queued responses in order. One shared listener records every success and counts exhausted
 * calls, and each test checks those records after the work settles. The await helper polls and
 * idles the main looper on every pass, so work posted there runs while the test waits.
 */
package waterfall;

import static org.junit.Assert.assertEquals;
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
import java.util.List;
import java.util.function.BooleanSupplier;

import app.store.SdkConfig;
import http.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class WaterfallManagerTest {
    /**
     * The list index matches the index in the urls array, because host appends in call order;
     * tearDown shuts every server down.
     */
    private final List<MockWebServer> servers = new ArrayList<>();
    private final List<Response> successes = new ArrayList<>();
    /**
     * Both tests assert exact counts here, so a duplicate exhausted callback would fail them.
     */
    private int exhausted;

    private final WaterfallManager.WaterfallListener listener = new WaterfallManager.WaterfallListener() {
        @Override
        public void onWaterfallSuccess(FetchTask task, Response response) {
            // The task must already be in SUCCESS by the time the listener hears of it.
            assertEquals(FetchTask.State.SUCCESS, task.getState());
            successes.add(response);
        }

        @Override
        public void onWaterfallExhausted() {
            exhausted++;
        }
    };

    @Before
    public void setUp() {
        // Runs before each test, so SdkConfig is set up with the Robolectric application before
        // any manager starts.
        SdkConfig.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        for (MockWebServer server : servers) {
            server.shutdown();
        }
    }

    @Test
    public void firstSuccessWinsOnceThenTheNextStartStaggers() throws Exception {
        WaterfallManager manager = new WaterfallManager();
        // Host 0 answers 500 once. Hosts 1 and 2 each queue two bodies, one for each start call,
        // so either can win both rounds.
        String[] urls = {host(new MockResponse().setResponseCode(500)),
                host(ok("b"), ok("b")), host(ok("c"), ok("c"))};

        manager.start(urls, listener);
        await(() -> !successes.isEmpty());
        // Waiting and idling again lets any late second success arrive, so the size check proves
        // that only one was delivered.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, successes.size());
        String first = successes.get(0).body;
        // Per-host request counts after the first round; the second round is checked against them.
        int[] tries = new int[urls.length];
        for (int i = 0; i < urls.length; i++) {
            tries[i] = servers.get(i).getRequestCount();
        }

        // within five minutes: the last winner alone first, nothing else started
        manager.start(urls, listener);
        await(() -> successes.size() == 2);
        // Advancing the Robolectric clock six seconds runs any delayed start posted to the main
        // looper, so a staggered request would be counted before the checks below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(first, successes.get(1).body);
        // A "b" body came from servers[1], anything else from servers[2]. For example, if first is
        // "c", only servers[2] may show one extra request.
        int winner = first.equals("b") ? 1 : 2;
        for (int i = 0; i < urls.length; i++) {
            assertEquals(tries[i] + (i == winner ? 1 : 0), servers.get(i).getRequestCount());
        }
        assertEquals(0, exhausted);
    }

    @Test
    public void allRequestsFailingEndsExhaustedOnce() throws Exception {
        // One host fails with a 500 status and the other drops the connection at once, so both
        // HTTP and socket failures must lead to exhausted.
        new WaterfallManager().start(new String[]{host(new MockResponse().setResponseCode(500)),
                host(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START))}, listener);
        await(() -> exhausted > 0);
        // The extra wait and idle give a second exhausted call time to land before the count is
        // asserted.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, exhausted);
        assertTrue(successes.isEmpty());
    }

    private static MockResponse ok(String body) {
        return new MockResponse().setBody(body);
    }

    /**
     * Queues the responses in order and binds to port 0, so the system picks a free port. Returns
     * the base URL of that port.
     */
    private String host(MockResponse... responses) throws Exception {
        MockWebServer server = new MockWebServer();
        for (MockResponse response : responses) {
            server.enqueue(response);
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        servers.add(server);
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    /**
     * Polls up to 1000 times at 10 ms each, about ten seconds, idling the main looper each time.
     * The final assert fails the test if the condition never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
