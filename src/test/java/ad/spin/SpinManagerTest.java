/*
 * Drives the SpinManager singleton through a full icon life under Robolectric. A dynamic proxy
 * records every SpinCallback method name, in order, into one list.
 */
package ad.spin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpinManagerTest {

    @Test
    public void iconLoadsShowsAtItsPlaceOpensTheInteractiveAndGoes() {
        List<String> events = new ArrayList<>();
        SpinManager spin = SpinManager.getInstance();
        spin.setListener((SpinCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SpinCallback.class}, (p, m, a) -> events.add(m.getName())));
        // A load asked for before init is not kept: after init and idling, the icon is still not
        // ready until loadIcon is called again.
        spin.loadIcon("icon");
        spin.init(RuntimeEnvironment.getApplication(), "app");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        spin.init(activity);
        ShadowLooper.idleMainLooper();
        assertFalse(spin.isIconReady("icon"));

        spin.loadIcon("icon");
        ShadowLooper.idleMainLooper();
        assertTrue(spin.isIconReady("icon"));
        spin.showIcon("icon", 80, 80, 10, 20);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The overlay is expected as the last child of the activity's content view, with the icon
        // as its first child placed at the given x and y.
        ViewGroup overlay = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        View icon = overlay.getChildAt(0);
        assertEquals(10f, icon.getX(), 0);
        assertEquals(20f, icon.getY(), 0);
        icon.performClick();
        assertTrue(spin.isInteractiveReady("icon"));
        spin.openInteractive("icon");
        ShadowLooper.idleMainLooper();
        // The expected order covers init, the ready icon, the click, and two interactive opens
        // after the single click and the one openInteractive call.
        assertEquals(Arrays.asList("onInitSuccess", "onIconReady", "onIconClick", "onInteractiveOpen",
                "onInteractiveOpen"), events);

        spin.removeIcon("icon");
        // The icon view must be detached from its overlay, not merely hidden.
        assertNull(icon.getParent());
    }
}
