/*
 * Tests the static Tracker front by swapping its private static backend through reflection and
 * reading the pending event list from the AnalyticsTracker's EventQueue. Each test clears the
 * backend first so Tracker.init builds a new one, and tearDown clears it again so queued events
 * never carry over between tests. It checks which calls reach the attribution SDK, how each
 * event's payload is keyed, and that nothing is uploaded.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.appsflyer.AttributionSdk;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest {

    static Object field(Class<?> type, Object target, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    static void setBackend(TrackingBackend backend) throws Exception {
        Field f = Tracker.class.getDeclaredField("tracker");
        f.setAccessible(true);
        f.set(null, backend);
    }

    @SuppressWarnings("unchecked")
    static List<QueuedEvent> queued() throws Exception {
        // Works only while the backend is an AnalyticsTracker; Field.get throws for an object of
        // another type.
        Object queue = field(AnalyticsTracker.class, field(Tracker.class, null, "tracker"), "queue");
        return (List<QueuedEvent>) field(EventQueue.class, queue, "pendingEvents");
    }

    @After
    public void tearDown() throws Exception {
        setBackend(null);
    }

    @Test
    public void ownChannelQueuesEventsButTheHiddenServiceNameStopsTheUpload() throws Exception {
        assertTrue(field(Tracker.class, null, "tracker") instanceof NullTracker); // the start's hidden channel
        setBackend(null);
        Application app = RuntimeEnvironment.getApplication();
        Tracker.init(app, "own-channel");
        MockWebServer server = new MockWebServer();
        server.start();
        String url = server.url("/").toString();
        Tracker.onLoginSuccess("u1", url);
        ShadowLooper.idleMainLooper();
        // uid, base URL and URL share one hidden key: the uid read back is the URL
        assertEquals(url.substring(0, url.length() - 1), Identity.getUid());

        AttributionSdk.events.clear();
        Tracker.recordCount("lvl", 1, true);
        Tracker.recordLabel("name", "text", true);
        Map<String, Object> map = new HashMap<>();
        map.put("k", Collections.singletonMap("n", 1));
        Tracker.sendMap("m", map, true);
        Tracker.trackJson("j", new JSONObject("{\"a\":1}"));
        Tracker.flush();
        // The sleep leaves time for any background work before the queue and the server are
        // checked.
        Thread.sleep(300);

        // Only recordCount and recordLabel reach the attribution SDK; the map and JSON events are
        // queued only.
        assertEquals("[lvl, name]", AttributionSdk.events.toString());
        List<QueuedEvent> queued = queued();
        assertEquals(4, queued.size());
        // Each payload holds its value under a single key, with maps and JSON nested as they were
        // given.
        assertEquals("{\"\":1}", queued.get(0).getCallback().toJson().toString());
        assertEquals("{\"\":\"text\"}", queued.get(1).getCallback().toJson().toString());
        assertEquals("{\"\":{\"k\":{\"n\":1}}}", queued.get(2).getCallback().toJson().toString());
        assertEquals("{\"\":{\"a\":1}}", queued.get(3).getCallback().toJson().toString());
        for (QueuedEvent s : queued) {
            assertEquals(0, s.getTimestamp()); // never numbered: the upload never starts
        }
        assertEquals(0, server.getRequestCount());
        server.shutdown();
    }

    @Test
    public void disabledBackendDropsEvents() throws Exception {
        setBackend(null);
        Tracker.init(RuntimeEnvironment.getApplication(), "own-channel");
        // While disabled, recordCount queues nothing; after re-enabling, the next call queues one
        // event.
        Tracker.setEnabled(false);
        Tracker.recordCount("lvl", 1, true);
        assertEquals(0, queued().size());
        Tracker.setEnabled(true);
        Tracker.recordCount("lvl", 1, true);
        assertEquals(1, queued().size());
    }
}
