/*
 * Drives a GameActivity through its lifecycle while advancing the main looper clock, and checks
 * the session events sent to MobclickAgent. In the foreground, each 30 s brings a heartbeat pair.
 * Pause adds a beat and stop ends the session. A return within 30 s keeps the session, and a
 * return after 31 s starts a new one.
 */
package app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.game.GameActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.session") // its clock is the Looper's, and its statics its own
public class SessionTrackerTest {

    @Test
    public void heartbeatEvery30sAndNewSessionAfter30sInTheBackground() {
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        // Start-up events are cleared so the counts below start at zero.
        MobclickAgent.events.clear();
        // Idling advances the looper clock by 30 s, which is exactly one heartbeat interval.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        // heartbeat: the time since the last beat, then a count
        assertEquals(2, MobclickAgent.events.size());
        assertEquals(30000, MobclickAgent.events.get(0).value);

        game.pause().stop();
        // the pause beats once more, the stop ends the session (its length in ms)
        assertEquals(5, MobclickAgent.events.size());
        // Index 4 is the fifth event, the session end; its value is at least 30000 because 30 s
        // were idled in the foreground.
        assertTrue(MobclickAgent.events.get(4).value >= 30000);

        MobclickAgent.events.clear();
        // Ten seconds in the background stays under the 30 s limit, so the resume continues the
        // session and sends nothing.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        game.restart().resume();
        assertEquals(0, MobclickAgent.events.size()); // back within 30 s: same session

        game.pause().stop();
        MobclickAgent.events.clear();
        // Thirty-one seconds in the background passes the limit, so the resume starts a new
        // session.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        game.restart().resume();
        assertEquals(1, MobclickAgent.events.size()); // the session start event
    }
}
