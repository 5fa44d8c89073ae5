/*
 * Checks the core Tracker and the activity lifecycle wiring under Robolectric. It covers first-run
 * detection across a restart, which services and bus events the GameActivity lifecycle reaches on
 * the new and legacy SDK paths, and the update prompt with its suppression. Static caches in
 * AppUtils and Tracker are swapped out through reflection and restored afterwards, so a test can
 * act out a fresh install or a restart. The @After method turns the process-wide new-SDK switch
 * back on.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import app.billing.AppState;
import app.billing.AppUtils;
import app.metrics.PurchaseReporter;

import com.android.game.GameActivity;
import com.appsflyer.ErrorReporter;
import com.appsflyer.AppSwitches;
import com.appsflyer.AttributionSdk;
import com.umeng.analytics.MobclickAgent;

import events.EventBus;
import events.EventListener;
import events.EventType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The core as the start creates it. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    /**
     * Static so that the listener, registered on the process-wide EventBus, always writes to the
     * same list; the lifecycle test clears it before building activities.
     */
    private static final List<EventType> seen = new ArrayList<>();
    private static final EventListener RECORDER = (type, data) -> seen.add(type);

    @After
    public void newPath() {
        AppSwitches.setNewSdk(true);
    }

    /**
     * Replaces a static field through reflection and returns its old value so the caller can
     * restore it. It also serves to read a field and null it in one step, as done with
     * sharedPrefs.
     */
    private static Object swapStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, value);
        return old;
    }

    @Test
    public void firstRunLastsUntilARestart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Nulling both caches makes the next calls rebuild them from the application.
        Object prefs = swapStatic(AppUtils.class, "sharedPrefs", null);
        Object firstRun = swapStatic(Tracker.class, "firstRunCache", null);
        try {
            // This read makes AppUtils load its preferences; the next line takes that object back
            // out, clears it and leaves the cache null again.
            AppUtils.getInt(app, "x", 0);
            ((SharedPreferences) swapStatic(AppUtils.class, "sharedPrefs", null)).edit().clear().commit(); // a fresh install
            int events = MobclickAgent.events.size();
            Tracker.getInstance().init(app);
            assertTrue(Tracker.getInstance().isFirstRun());
            // A fresh install adds two Umeng events, and the restart below adds only one, for
            // three in total.
            assertEquals(events + 2, MobclickAgent.events.size()); // launch and first launch

            // Nulling only the first-run cache, while the preferences keep what the first init
            // wrote, acts out a restart.
            swapStatic(Tracker.class, "firstRunCache", null); // a restart
            Tracker.getInstance().init(app);
            assertFalse(Tracker.getInstance().isFirstRun());
            assertEquals(events + 3, MobclickAgent.events.size());
        } finally {
            swapStatic(AppUtils.class, "sharedPrefs", prefs);
            swapStatic(Tracker.class, "firstRunCache", firstRun);
        }
    }

    @Test
    public void lifecycleReachesBillingTheBusAndTheServicesOnTheNewPathOnlyTheLatterOnTheLegacyOne() {
        // The recorder is registered for both types, so the final list shows a resume and a pause
        // from each activity in turn.
        EventBus.getInstance().register(RECORDER, EventType.ON_RESUME);
        EventBus.getInstance().register(RECORDER, EventType.ON_PAUSE);
        seen.clear();
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        // On the new path the activity becomes AppState's current activity, and the purchase
        // reporter becomes its callback.
        assertSame(game.get(), AppState.currentActivity);
        assertSame(PurchaseReporter.getInstance(), AppState.callback);
        assertSame(game.get(), ErrorReporter.current);
        assertTrue(AttributionSdk.resumed);
        // Tearing the activity down clears the error reporter's activity and the attribution
        // resumed flag.
        game.pause().stop().destroy();
        assertNull(ErrorReporter.current);
        assertFalse(AttributionSdk.resumed);

        AppSwitches.setNewSdk(false);
        ActivityController<GameActivity> legacy = Robolectric.buildActivity(GameActivity.class).setup();
        // On the legacy path AppState is not pointed at the new activity, but error reporting and
        // attribution still follow it.
        assertNotSame(legacy.get(), AppState.currentActivity);
        assertSame(legacy.get(), ErrorReporter.current);
        assertTrue(AttributionSdk.resumed);
        legacy.pause();
        assertFalse(AttributionSdk.resumed);
        assertEquals(List.of(EventType.ON_RESUME, EventType.ON_PAUSE, EventType.ON_RESUME, EventType.ON_PAUSE), seen);
    }

    @Test
    public void updatePromptShowsTheMessageAndCancelSuppressesLaterOnes() {
        Robolectric.buildActivity(GameActivity.class).setup();
        // The latest dialog afterwards is the prompt this call built on the activity above.
        Tracker.getInstance().showUpdateDialog("New version", false, "", "https://example.invalid/");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("New version", org.robolectric.Shadows.shadowOf(dialog).getMessage());
        // the button labels are hidden (""), and the platform dialog hides buttons without text
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());

        // After the cancel, the second call shows nothing new, so the latest dialog stays the
        // first one.
        dialog.cancel();
        ShadowLooper.idleMainLooper();
        Tracker.getInstance().showUpdateDialog("Again", false, "", "");
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
