/*
 * Exercises the MAX-backed rewarded, interstitial and banner managers and the NativeRewardAd
 * source directly under Robolectric. Every listener is replaced by a proxy that appends the called
 * method's name to one shared list. Timing is driven by idling the paused main looper for set
 * spans. Network loss is simulated by clearing the shadowed active network, which makes loads fail
 * and schedule retries.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import ads.frequency.LimiterListener;
import app.rewards.NativeRewardAd;
import com.applovin.mediation.ads.MaxRewardedAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "ads")
public class MaxManagersTest {
    private Activity activity;
    private final List<String> calls = new ArrayList<>();

    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        // The handler records the name and returns the add result, so each listener call adds one
        // entry to calls, in call order.
        return (T) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{type},
                (p, m, a) -> calls.add(m.getName()));
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void nativeRewardAdIsALimitedSourceOverMaxRewarded() {
        RewardedAdManager.getInstance().setAdUnitId("unit-v").initialize(activity);
        NativeRewardAd source = new NativeRewardAd(activity, "native");
        // reset clears any count kept under the same key from an earlier run, so the limit of 1
        // starts from zero.
        source.reset();
        source.setLimit(1);
        source.setCallback(recorder(LimiterListener.class));
        ShadowLooper.idleMainLooper();
        assertTrue(source.canShow());

        source.display("p");
        ShadowLooper.idleMainLooper();
        MaxRewardedAd max = MaxRewardedAd.getInstance("unit-v", activity);
        max.click();
        max.close();
        ShadowLooper.idleMainLooper();

        // One display followed by a click and a close yields the full rewarded sequence through
        // the source's limiter callback.
        assertEquals(Arrays.asList("onAdStarted", "onAdRewarded", "onAdStopped", "onAdClosed"), calls);
        assertEquals("p", source.getLabel());
        // The source is ready again afterwards, yet it can no longer show, because its single
        // allowed display is used up.
        assertTrue(source.isReady());
        assertFalse(source.canShow());
    }

    @Test
    public void rewardedShownButNeverClosedReloadsAfter45Seconds() {
        RewardedAdManager manager = RewardedAdManager.getInstance().setAdUnitId("unit-s")
                .setListener(recorder(AdCallback.class)).initialize(activity);
        ShadowLooper.idleMainLooper();
        manager.showRewardedVideo("p");
        ShadowLooper.idleMainLooper();
        // 44 s after a show with no close, nothing is available; after 46 s and a final idle the
        // video is back, so the reload timer fires between the two.
        ShadowLooper.idleMainLooper(44, TimeUnit.SECONDS);
        assertFalse(manager.hasRewardedVideo("p"));
        ShadowLooper.idleMainLooper();
        assertFalse(manager.hasRewardedVideo("p"));

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(manager.hasRewardedVideo("p"));
        ShadowLooper.idleMainLooper();
        assertTrue(manager.hasRewardedVideo("p"));

        // closed with no network: the reload fails and is tried again a second later
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        MaxRewardedAd.getInstance("unit-s", activity).close();
        // Cutting the network before close makes the reload fail early: one failure within 999 ms
        // and the second at exactly 1000 ms.
        ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS);
        assertEquals(1, Collections.frequency(calls, "onAdLoadFailed"));
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(2, Collections.frequency(calls, "onAdLoadFailed"));
    }

    @Test
    public void interstitialLoadRetriesDoubleTheirDelayUpTo512Seconds() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        InterstitialAdManager manager = InterstitialAdManager.getInstance().setAdUnitId("unit-i")
                .setListener(recorder(AdCallback.class)).initialize(activity);
        // Eleven failures by 1534 s: ten after delays of 1, 2, 4 … 256 s and one after the 512 s
        // cap; the twelfth lands at 1535 s.
        ShadowLooper.idleMainLooper(1534, TimeUnit.SECONDS);
        // failures at 0, 1, 3, 7 … 511 s, then every 512 s: 1023, 1535 …
        assertEquals(11, calls.size());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(12, calls.size());
        assertFalse(manager.hasInterstitialAd("p"));

        Shadows.shadowOf(cm).setActiveNetworkInfo(online);
        // With the network back, the next capped retry at 2047 s (1535 + 512) loads, so an ad is
        // available.
        ShadowLooper.idleMainLooper(512, TimeUnit.SECONDS);
        assertTrue(manager.hasInterstitialAd("p"));
        manager.showInterstitialAd("p");
        ShadowLooper.idleMainLooper();
        // getLastDisplayTime is compared with the wall clock, so the show is expected to store a
        // real millisecond timestamp.
        assertTrue(new Date().getTime() - manager.getLastDisplayTime() < 1000);
        assertEquals("onAdDisplayed", calls.get(calls.size() - 1));
    }

    @Test
    public void bannerSitsAtTheBottomOfTheContainerUntilReset() {
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        BannerAdManager manager = BannerAdManager.getInstance().setAdUnitId("unit-b")
                .setListener(recorder(AdCallback.class));
        manager.initialize(activity, container);
        ShadowLooper.idleMainLooper();
        manager.showBannerAd(0);
        ShadowLooper.idleMainLooper();

        View banner = container.getChildAt(0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, params.width);
        // The banner spans the screen width, with a height of width / 6.4: a 320 px wide screen
        // gives 50 px.
        assertEquals((int) (width / 6.4f), params.height);
        assertEquals(Gravity.BOTTOM, params.gravity);
        assertEquals(Arrays.asList("onAdLoaded", "onAdLoaded", "onAdDisplayed"), calls);

        manager.reset();
        assertNull(banner.getParent());
        assertEquals(0, container.getChildCount());

        // reset loads a new banner; that load fails with no network, so the next show loads again
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        // Only this idle runs with no network, so only the load that reset started fails.
        ShadowLooper.idleMainLooper();
        Shadows.shadowOf(cm).setActiveNetworkInfo(online);
        manager.showBannerAd(0);
        ShadowLooper.idleMainLooper();
        manager.showBannerAd(0);
        ShadowLooper.idleMainLooper();
        // After the failure, the two shows add two loads and one display in all, and the banner
        // now shown is a new view.
        assertEquals(Arrays.asList("onAdLoaded", "onAdLoaded", "onAdDisplayed", "onAdLoadFailed",
                "onAdLoaded", "onAdLoaded", "onAdDisplayed"), calls);
        assertNotSame(banner, container.getChildAt(0));

        // a new activity (a rotation) gets a banner of its own in its container
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout nextContainer = new FrameLayout(next);
        next.setContentView(nextContainer);
        manager.initialize(next, nextContainer);
        ShadowLooper.idleMainLooper();
        // There is no idle between show and check: the banner goes into the new container at once.
        manager.showBannerAd(0);
        assertEquals(1, nextContainer.getChildCount());
    }
}
