/*
 * Exercises the AdSdk facade over an in-app ad engine. create starts the engine with an app id, a
 * version and a debug switch. requestAd builds an AdInfo for a placement and hands a typed ad, or
 * an error, to the callback. The banner, interstitial and rewarded ads then report their lifecycle
 * to one Events recorder, whose list order is what the assertions compare. Each test calls create
 * first, because requestAd works through the singleton INSTANCE.
 */
package app.ads2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fyber.inneractive.sdk.config.IAConfigManager;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.util.IAlog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {

    /**
     * Built once per test instance, so every test gets its own resumed activity and an empty event
     * list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Events events = new Events();

    /**
     * Returns the singleton after starting it. The debug flag reaches both the engine's log level
     * field and each request's AdInfo.isDebug.
     */
    private AdSdk start(final boolean debug) {
        return AdSdk.create(activity, "app1", "1.2.3", debug);
    }

    @Test
    public void startsTheSdkAndShowsABannerInItsParent() throws Exception {
        assertSame(AdSdk.INSTANCE, start(true));
        assertEquals("app1", InneractiveAdManager.getAppId());
        assertEquals("1.2.3", IAConfigManager.K.v);
        // With debug on, the engine's log level field reads 2; the non-debug test expects 5
        // instead.
        assertEquals(2, IAlog.a);
        assertEquals(InneractiveAdManager.getVersion(), AdSdk.getVersion());
        AdSdk.INSTANCE.setMuted(true);
        assertTrue(AdSdk.INSTANCE.isMuted());

        Banner banner = new Banner();
        // The JSON object is the ad content that getAdContent returns later as text, and the map
        // entries become the AdInfo extras.
        AdSdk.INSTANCE.requestAd("u", new JSONObject("{\"bid\":1}"), Collections.singletonMap("k", "v"), banner);
        AdInfo info = AdSdk.INSTANCE.getCurrentRequest();
        // The current request and the ad unit looked up by placement id are the same AdInfo
        // object.
        assertSame(info, AdSdk.INSTANCE.getAdUnit("u"));
        assertEquals("u", info.getPlacementId());
        assertEquals("app1", info.getPublisherId());
        assertEquals(activity.getPackageName(), info.getBundleId());
        assertEquals("v", info.getExtras().getString("k"));
        assertTrue(info.isDebug());
        assertEquals("{\"bid\":1}", AdSdk.INSTANCE.getAdContent(null));

        FrameLayout container = new FrameLayout(activity);
        assertTrue(banner.ad.isReady());
        banner.ad.show(container, events);
        container.getChildAt(0).performClick();
        // Showing a banner in a container first reports its size, 320x50, then the impression;
        // clicking the container's single child adds the click.
        assertEquals(List.of("size 320x50", "impression", "click"), events.seen);
        // A banner stops being ready once it has been shown.
        assertFalse(banner.ad.isReady());
        banner.ad.destroy();
        // destroy takes the banner view out of the container it was shown in.
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void showsAnInterstitialOnceOverTheActivity() {
        start(false);
        Interstitial interstitial = new Interstitial();
        AdSdk.INSTANCE.requestAd("i", null, null, interstitial);
        InterstitialAd ad = interstitial.ad;
        assertTrue(ad.isAvailable());
        ad.show(activity, events);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        dialog.dismiss();
        // Idling lets the dismiss callback run; it reports close and leaves the ad unavailable.
        ShadowLooper.idleMainLooper();
        assertFalse(ad.isAvailable());
        // A second show on the spent ad reports 'Generic Error' and no further impression.
        ad.show(activity, events);
        assertEquals(List.of("impression", "click", "close", "error Generic Error"), events.seen);
        assertEquals(5, IAlog.a);
        assertFalse(AdSdk.INSTANCE.getCurrentRequest().isDebug());
    }

    @Test
    public void rewardsARewardedAdWhenItIsClosed() {
        start(true);
        Rewarded rewarded = new Rewarded();
        AdSdk.INSTANCE.requestAd("r", null, null, rewarded);
        rewarded.ad.show(activity, events);
        ShadowDialog.getLatestDialog().dismiss();
        ShadowLooper.idleMainLooper();
        // The reward is reported after the impression and before close, both of which come from
        // the dismissal.
        assertEquals(List.of("impression", "reward", "close"), events.seen);
    }

    @Test
    public void failsWithoutASpotIdAndExpiresAfterAnHour() {
        start(true);
        Interstitial missing = new Interstitial();
        // An empty placement id fails at request time: onAdFailed receives a show error with the
        // message 'No spot id', and no ad is delivered.
        AdSdk.INSTANCE.requestAd("", null, null, missing);
        assertNull(missing.ad);
        assertEquals(AdErrorType.GENERIC_SHOW_ERROR, missing.error.getType());
        assertEquals("No spot id", missing.error.getMessage());

        Interstitial interstitial = new Interstitial();
        Banner banner = new Banner();
        AdSdk.INSTANCE.requestAd("i", null, null, interstitial);
        AdSdk.INSTANCE.requestAd("b", null, null, banner);
        // Moving the main looper's clock forward 60 minutes runs the expiry. The banner then
        // reports expired and not ready, and showing the interstitial yields only the expiry
        // error.
        ShadowLooper.idleMainLooper(60, TimeUnit.MINUTES);
        assertTrue(banner.ad.isExpired());
        assertFalse(banner.ad.isReady());
        interstitial.ad.show(activity, events);
        assertEquals(List.of("error Expired Ad Error"), events.seen);
    }

    /**
     * Keeps whichever of the two callbacks the SDK calls. The subclasses only bind the ad type to
     * each format's own callback interface.
     */
    static class Result<T extends Ad> implements AdCallback<T> {
        T ad;
        AdError error;

        @Override
        public void onAdFailed(AdError error) {
            this.error = error;
        }

        @Override
        public void onAdLoaded(T ad) {
            this.ad = ad;
        }
    }

    static class Banner extends Result<BannerAd> implements BannerAdCallback {
    }

    static class Interstitial extends Result<InterstitialAd> implements InterstitialAdCallback {
    }

    static class Rewarded extends Result<RewardedAd> implements RewardedAdCallback {
    }

    /**
     * One recorder acts as the banner event callback and as the interstitial and rewarded
     * listener, so a single list holds the event order for every format.
     */
    static class Events implements AdEventCallback, InterstitialAdListener, RewardedAdListener {
        final List<String> seen = new ArrayList<>();

        @Override
        public void onImpression() {
            seen.add("impression");
        }

        @Override
        public void onClick() {
            seen.add("click");
        }

        @Override
        public void onSizeChanged(int width, int height) {
            seen.add("size " + width + "x" + height);
        }

        @Override
        public void onError(AdErrorType errorType) {
            seen.add("error " + errorType.getMessage());
        }

        @Override
        public void onClose() {
            seen.add("close");
        }

        @Override
        public void onReward() {
            seen.add("reward");
        }
    }
}
