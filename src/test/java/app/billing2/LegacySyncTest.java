/*
 * Tests the DataSync calls against a MockWebServer on loopback. Each call posts to the server, and
 * the reply is reshaped and stored in CacheStore under a name such as items, groups or result; the
 * test polls the store for that name. Replies are also routed by their fields and request path to
 * TrackingState and TimeSync. The store is cleared before each wait, because awaitCache treats any
 * stored value as the answer.
 */
package app.billing2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import app.bridge.CacheStore;
import app.state.TrackingState;
import client.NetworkClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import request.ListRequest;

/** The legacy HTTP sync against MockWebServer on loopback, server messages and the server clock. */
@RunWith(RobolectricTestRunner.class)
public class LegacySyncTest {

    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, so the client's base URL can only be read
        // from the server after start.
        server.start(java.net.InetAddress.getLoopbackAddress(), 0);
        NetworkClient.getInstance().setBaseUrl(server.url("/").toString());
        CacheStore.getInstance().clear();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * The request may already be waiting; MockWebServer's queue answers it as soon as this
     * response is enqueued.
     */
    private Object reply(String name, String body) throws Exception {
        server.enqueue(new MockResponse().setBody(body));
        return awaitCache(name);
    }

    /**
     * Polls at most 250 times at 20 ms each, about 5 seconds, idling the main looper so that
     * results posted there get stored. Returns null if nothing arrived in that time.
     */
    private static Object awaitCache(String name) throws Exception {
        for (int i = 0; i < 250 && CacheStore.getInstance().get(name) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return CacheStore.getInstance().get(name);
    }

    @Test
    public void syncItemsGroupsAndReports() throws Exception {
        DataSync.getInstance().fetchItems();
        String items = (String) reply("items", "{\"code\":0,\"data\":[{\"id\":7,\"target\":{\"id\":50,\"type\":1},"
                + "\"discount\":0.5,\"subtitle\":\"Best\",\"status\":3,\"info\":{\"title\":\"Gold\"}}]}");
        // The stored item is reshaped: the target id 50 appears as quantity 50, next to the item
        // id and the nested title.
        assertTrue(items, items.contains("\"id\":7") && items.contains("\"title\":\"Gold\"") && items.contains("\"quantity\":50"));
        assertEquals("POST", server.takeRequest().getMethod());

        DataSync.getInstance().fetchByIds(Arrays.asList(1, 2));
        String groups = (String) reply("groups", "{\"code\":0,\"data\":{\"records\":[{\"id\":3,"
                + "\"entries\":[{\"name\":\"n\",\"code\":\"c\"}],\"stats\":{\"timestamp\":9,\"priority\":1}}]}}");
        assertTrue(groups, groups.contains("\"id\":3") && groups.contains("\"timestamp\":9"));
        server.takeRequest();

        DataSync.getInstance().postReport(5, Collections.singletonMap("level", "3"));
        String result = (String) reply("result", "{\"code\":2,\"message\":\"busy\"}");
        // Reply code 2 and message busy are stored as status 2 and cursor busy, and the request
        // code 5 is stored as quantity 5.
        assertTrue(result, result.contains("\"status\":2") && result.contains("\"cursor\":\"busy\"") && result.contains("\"quantity\":5"));
        String sent = server.takeRequest().getBody().readUtf8();
        // The posted body carries the request code and the map entries as JSON fields.
        assertTrue(sent, sent.contains("\"code\":5") && sent.contains("\"level\":\"3\""));

        // The earlier result is still stored, and awaitCache would return it at once, so the store
        // is cleared first.
        CacheStore.getInstance().clear();
        DataSync.getInstance().postSingleValue(6, "hello");
        result = (String) reply("result", "{\"code\":0}");
        // A reply without a message leaves no cursor field in the stored result.
        assertTrue(result, result.contains("\"status\":0") && !result.contains("cursor"));
    }

    @Test
    public void refusedItemListIsNotStored() throws Exception {
        DataSync.getInstance().refreshItems("shop");
        // A non-zero code keeps the item list out of the store even though data is present, so the
        // wait runs to its limit and returns null.
        assertNull(reply("items", "{\"code\":1,\"message\":\"denied\",\"data\":[{\"id\":7}]}"));
    }

    /** A DataSync call answered by the server: the reply reaches the bus as the program hands it on. */
    private void syncValue(String body) throws Exception {
        CacheStore.getInstance().clear();
        DataSync.getInstance().postSingleValue(1, "v");
        reply("result", body);
    }

    @Test
    public void serverMessagesRouteByPath() throws Exception {
        syncValue("{\"code\":0,\"enabled\":false}");
        // An enabled field in a DataSync reply sets the tracking flag either way.
        assertFalse(TrackingState.getInstance().state.enabled);
        syncValue("{\"code\":0,\"enabled\":true}");
        assertTrue(TrackingState.getInstance().state.enabled);
        CacheStore.getInstance().clear();
        NetworkClient.getInstance().post("other", new ListRequest(), r -> CacheStore.getInstance().saveResult(r.body));
        reply("result", "{\"enabled\":false}");
        // The same field on a reply to another path leaves the flag as it was, so the flag is read
        // from DataSync replies.
        assertTrue(TrackingState.getInstance().state.enabled);
    }

    @Test
    public void serverClockOnceHeard() throws Exception {
        TimeSync clock = TimeSync.getInstance();
        long local = System.currentTimeMillis();
        syncValue("{\"code\":0,\"time\":1000}");
        // A time field of 1000 does not move the clock; getServerTime stays within 5 seconds of
        // the local time.
        assertTrue(Math.abs(clock.getServerTime() - local) < 5000);

        // the server time's key is hidden: the stand-in decoder gives ""
        syncValue("{\"code\":0,\"\":1000000}");
        assertTrue(clock.getServerTime() >= 1_000_000L && clock.getServerTime() < 1_005_000L);
    }
}
