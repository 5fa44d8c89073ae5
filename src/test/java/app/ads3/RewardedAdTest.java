/*
 * Checks that the RewardedAd wrapper passes each event of the underlying mediation rewarded ad to
 * the listener it is given, in the order the ad produces them. Display, revenue and click are also
 * each recorded once as an attribution event with the video suffix. The listener is a dynamic
 * proxy that records only the called method's name.
 */
package app.ads3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.appsflyer.AttributionSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RewardedAdTest {

    @Test
    public void relaysMaxEventsAndTracksDisplayRevenueAndClick() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();
        RewardedAd ad = RewardedAd.create("unit-r", activity);
        ad.setListener((MaxRewardedAdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MaxRewardedAdListener.class}, (p, m, a) -> events.add(m.getName())));
        // The attribution event list is static, so it is cleared before loading to drop entries
        // left by other tests.
        AttributionSdk.events.clear();

        ad.loadAd();
        // Load and show deliver their callbacks through the main looper, so each step is followed
        // by an idle before the next assertion.
        ShadowLooper.idleMainLooper();
        assertTrue(ad.isReady());
        ad.showAd("p");
        ShadowLooper.idleMainLooper();
        // getInstance for the same unit id and activity returns the ad the wrapper drives, so the
        // click and close here reach the recorded listener.
        MaxRewardedAd max = MaxRewardedAd.getInstance("unit-r", activity);
        max.click();
        max.close();
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList("onAdLoaded", "onAdDisplayed", "onRewardedVideoStarted", "onAdClicked",
                "onRewardedVideoCompleted", "onUserRewarded", "onAdHidden"), events);
        assertEquals(Arrays.asList("impressionvideo", "revenuevideo", "clickvideo"), AttributionSdk.events);
    }
}
