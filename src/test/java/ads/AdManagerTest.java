/*
 * Checks the ads.AdManager front end against the MAX managers that GameActivity sets up, reading
 * results back as the event strings CacheStore records. Unit ids are set before the activity is
 * built. The store is cleared after setup so only each test's own events count. Settings are fed
 * in as a parsed UpdateResponse through RemoteConfigLoader.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.bridge.CacheStore;
import app.promo.UpdateResponse;

import com.android.game.GameActivity;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.appsflyer.JsonMapper;

import config.store.RemoteConfigLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** The ads through ads.AdManager as the start sets it up, with MAX unit ids of the test's own. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private GameActivity activity;
    private final AdManager ads = AdManager.getInstance();

    @Before
    public void start() {
        RewardedAdManager.getInstance().setAdUnitId("unit-r");
        InterstitialAdManager.getInstance().setAdUnitId("unit-i");
        BannerAdManager.getInstance().setAdUnitId("unit-b");
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        CacheStore.getInstance().clear();
    }

    private List<String> events() {
        // Events are read only after idling the main looper, so posted ad callbacks have been
        // recorded.
        ShadowLooper.idleMainLooper();
        return CacheStore.getInstance().getAdEvents();
    }

    /** The settings' ad lists: both reads use the hidden key, "" at run time. */
    private static final String RANGES = "{\"data\":{\"settings\":{\"ranges\":{\"\":[{\"start\":1,\"end\":3,\"text\":\"a\"}]}}}}";

    private static void settings(String json) {
        RemoteConfigLoader.getInstance().applyResponse(JsonMapper.getMapper().fromJson(json, UpdateResponse.class));
    }

    @Test
    public void rewardedVideoShowsFromTheConfiguredSourceElseTheInterstitial() {
        settings(RANGES);
        // With one range present in the settings, a rewarded video counts as available for
        // placement p.
        assertTrue(ads.hasRewardedVideo("p"));

        ads.showRewardedVideo("p");
        ShadowLooper.idleMainLooper();
        // Asking again while p's video is still open falls back to an interstitial for q, which is
        // why its display event sits between p's start and p's reward.
        ads.showRewardedVideo("q");
        MaxRewardedAd rewarded = MaxRewardedAd.getInstance("unit-r", activity);
        rewarded.click();
        rewarded.close();

        assertEquals(List.of("rewardedVideoAdStarted:p", "interstitialAdDisplayed:q", "rewardedVideoAdRewarded:p",
                "rewardedVideoAdStopped:p", "rewardedVideoAdClosed:p"), events());
    }

    @Test
    public void interstitialWaitsTheIntervalAfterARewardedVideo() throws InterruptedException {
        // Replacing the first run of closing braces puts display.scale 2 beside ranges inside
        // settings and keeps the rest of the JSON intact.
        settings(RANGES.replace("}}}", "},\"display\":{\"scale\":2}}}"));
        ads.showRewardedVideo("p");
        ShadowLooper.idleMainLooper();
        MaxRewardedAd.getInstance("unit-r", activity).close();
        ads.showInterstitialAd("p");
        // Right after the rewarded video closes, the interstitial is held back.
        assertFalse(events().contains("interstitialAdDisplayed:p"));

        // A real 2.1 s sleep, not looper idling, is what lets the interval pass before the second
        // try.
        Thread.sleep(2100);
        ads.showInterstitialAd("p");
        assertTrue(events().contains("interstitialAdDisplayed:p"));
    }

    @Test
    public void bannerSitsAtTheBottomOfTheGameViewUntilHidden() {
        ViewGroup game = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ads.showBannerAd(0);
        View banner = game.getChildAt(game.getChildCount() - 1);
        // The banner is appended as the last child of the game view and pinned to its bottom.
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);

        ads.hideBannerAd();
        assertNull(banner.getParent());
    }
}
