/*
 * Checks the launch mask. After setup, the last child of the decor view is a view whose background
 * comes from launcher_mask. After LaunchMask.detach and 600 ms of main-looper time, that view has
 * been removed.
 */
package com.android.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.util.LaunchMask;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launchMaskCoversTheGameViewUntilDetached() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The mask is taken as the decor view's last child, which puts it above the game's
        // content.
        View mask = decor.getChildAt(decor.getChildCount() - 1);
        assertEquals(R.drawable.launcher_mask, Shadows.shadowOf(mask.getBackground()).getCreatedFromResId());

        LaunchMask.getInstance().detach();
        // The view is not removed during detach itself. The assertion passes only if the removal
        // posted to the main looper runs within 600 ms.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertNull(mask.getParent());
    }
}
