/*
 * Drives the ad manager end to end under Robolectric. A MockWebServer answers the SDK's
 * registration call, and the test idles the main looper until the SDK reports itself initialized.
 * It then checks that showInteractive places the interactive icon in an overlay on the activity's
 * content view, moved and sized from its arguments, and that hideInteractive hides the overlay.
 * The manager is one shared instance, so passing a second activity to init must build a fresh
 * overlay there.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adfly.sdk.core.AdFlySdk;
import com.adfly.sdk.core.net.api.API;
import com.adfly.sdk.interactive.InteractiveAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class AdFlyManagerTest {

    @Test
    public void initializedAdFlyPlacesTheIconOnTheActivityAndHidesIt() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"uid\":\"u1\",\"publisherFlag\":1}"));
        server.start();
        // The SDK's API base points at the local server, and the trailing slash is stripped so
        // that paths appended to the base don't get a doubled slash.
        API.baseUrl = server.url("").toString().replaceAll("/$", "");
        AdFlyManager manager = AdFlyManager.getInstance();
        manager.initialize(RuntimeEnvironment.getApplication(), "k", "s", "u");
        // Initialization finishes asynchronously, so the loop idles the main looper in 5 ms steps
        // for at most 5 seconds and then falls through to the assertion.
        long end = System.currentTimeMillis() + 5000;
        while (!AdFlySdk.isInitialized() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        // One more idle runs any work posted just as the initialized flag turned true.
        ShadowLooper.idleMainLooper();
        server.shutdown();
        assertTrue(AdFlySdk.isInitialized());
        // the rewarded load is stopped by the hidden connectivity service name
        assertFalse(manager.tryShowRewardedAd());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager.init(activity);
        manager.showInteractive("p", 100, 100, 10, 20, false);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The overlay is the last child of the content view, that is, the view most recently added
        // by showInteractive.
        FrameLayout overlay = (FrameLayout) content.getChildAt(content.getChildCount() - 1);
        View icon = overlay.getChildAt(0);
        assertTrue(icon instanceof InteractiveAdView);
        // The last two int arguments become the icon's x and y (10 and 20 here), and the first
        // pair sets its layout size (100).
        assertEquals(10f, icon.getX(), 0);
        assertEquals(20f, icon.getY(), 0);
        assertEquals(100, icon.getLayoutParams().width);
        // while it is visible, only a forced call shows it anew
        manager.showInteractive("p", 200, 200, 10, 20, false);
        // Without the force flag the call leaves the width at 100; with it, the size is applied
        // again and becomes 300.
        assertEquals(100, icon.getLayoutParams().width);
        manager.showInteractive("p", 300, 300, 10, 20, true);
        assertEquals(300, icon.getLayoutParams().width);

        manager.hideInteractive("p");
        assertEquals(View.GONE, overlay.getVisibility());

        // a new activity gets an overlay of its own
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        manager.init(next);
        manager.showInteractive("p", 100, 100, 10, 20, false);
        ViewGroup nextContent = next.findViewById(android.R.id.content);
        // A single child shows that the new activity's content holds its own overlay, which wraps
        // the icon.
        assertEquals(1, nextContent.getChildCount());
        assertTrue(((ViewGroup) nextContent.getChildAt(0)).getChildAt(0) instanceof InteractiveAdView);
    }
}
