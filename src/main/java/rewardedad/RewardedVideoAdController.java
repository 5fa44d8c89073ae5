/*
 * Presents one rewarded-video ad unit on top of the manager returned by
 * RewardedVideoCacheManager.c(). loadAd starts a load: if the SDK is not initialized it tries to
 * initialize and waits on initCallback, otherwise it registers loadCallback and calls manager.h. A
 * 120-second timer reports a timeout if neither load callback arrives first. The load callback
 * keeps the ad as currentAd and clears loading; show checks readiness, builds an activity intent
 * from the cached video and registers showCallback, which forwards show events for currentAd to
 * the listener.
 */
package rewardedad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.adfly.sdk.core.AdFlySdk;
import com.adfly.sdk.core.SdkInitializationListener;
import com.adfly.sdk.core.bean.AdvertData;
import com.adfly.sdk.core.bean.asset.RewardedVideo1AdObject;
import com.adfly.sdk.core.bean.asset.RewardedVideo2AdObject;
import com.adfly.sdk.core.bean.asset.RewardedVideo3AdObject;
import com.adfly.sdk.core.bean.asset.RewardedVideo4AdObject;
import com.adfly.sdk.core.bean.asset.RewardedVideoAdObject;
import com.adfly.sdk.core.cache.URLDiskCache;
import com.adfly.sdk.core.stat.StatsEvent;
import com.adfly.sdk.core.stat.StatsHelper;
import com.adfly.sdk.rewardedvideo.IRewardedVideo;
import com.adfly.sdk.rewardedvideo.RewardAdError;
import com.adfly.sdk.rewardedvideo.RewardedVideoCacheActivity;
import com.adfly.sdk.rewardedvideo.RewardedVideoCacheManager;
import com.adfly.sdk.rewardedvideo.RewardedVideoCacheManager.AdLoadCallback;
import com.adfly.sdk.rewardedvideo.RewardedVideoCacheManager.AdShowCallback;
import com.adfly.sdk.rewardedvideo.RewardedVideoListener;
import com.adfly.sdk.rewardedvideo.event.RewardedVideoToShowEvent;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class RewardedVideoAdController implements IRewardedVideo {
  
  /**
   * True from requestLoad until a load result, a timeout or destroy; it gates both load callbacks,
   * the init callback and the timeout.
   */
  public boolean loading = false;
  
  /**
   * The ad this unit accepted; compared by reference with manager.a to tell whether the manager
   * still holds this unit's ad.
   */
  public AdvertData currentAd;
  
  public final AdUnit adUnit;
  
  public RewardedVideoListener listener;
  
  public RewardedVideoAdController(String unitId){
    this.adUnit = new AdUnit(unitId);
  }
  
  public final AdLoadCallback loadCallback = new AdLoadCallback() {
    @Override
    public boolean onRewardedAdLoadSuccess(AdvertData ad) {
      // Declines the ad, returning false, when one is already held, no load is pending, or the
      // manager's f field is set; it returns true only when it takes the ad.
      if(currentAd != null){
        return false;
      }
      if(!loading){
        return false;
      }
      if(RewardedVideoCacheManager.c().f){
        return false;
      }
      // currentAd is set first so that isAdLoaded can match manager.a; the timer and init listener
      // are then dropped so neither can restart or fail this load.
      currentAd = ad;
      loading = false;
      cancelTimeout();
      AdFlySdk.getInstance().removeInitializationListener(initCallback);
      RewardedVideoCacheManager.c().a(loadCallback);
      // The listener is read once into a local, so a destroy that nulls the field between the
      // check and the call cannot cause a NullPointerException.
      RewardedVideoListener listener = RewardedVideoAdController.this.listener;
      if(listener != null){
        listener.onRewardedAdLoadSuccess(adUnit);
      }
      return true;
    }

    @Override
    public void onRewardedAdLoadFailure(AdvertData ad, RewardAdError error) {
      // A failure after an ad was taken, or with no load pending, is ignored, so a late failure
      // never overrides a success.
      if(currentAd != null){
        return;
      }
      if(!loading){
        return;
      }
      loading = false;
      cancelTimeout();
      AdFlySdk.getInstance().removeInitializationListener(initCallback);
      RewardedVideoCacheManager.c().a(loadCallback);
      RewardedVideoListener listener = RewardedVideoAdController.this.listener;
      if(listener != null){
        listener.onRewardedAdLoadFailure(adUnit, error);
      }
    }
  };
  
  /**
   * Every method ignores the event unless currentAd is set and the event's ad is that very object,
   * so show events for any other ad are never forwarded.
   */
  public final AdShowCallback showCallback = new AdShowCallback() {
    @Override
    public void onRewardedAdShowed(AdvertData ad) {
      if(currentAd == null){
        return;
      }
      if(ad != currentAd){
        return;
      }
      RewardedVideoListener listener = RewardedVideoAdController.this.listener;
      if(listener != null){
        listener.onRewardedAdShowed(adUnit);
      }
    }

    @Override
    public void onRewardedAdShowError(AdvertData ad, RewardAdError error) {
      if(currentAd == null){
        return;
      }
      if(ad != currentAd){
        return;
      }
      RewardedVideoListener listener = RewardedVideoAdController.this.listener;
      if(listener != null){
        listener.onRewardedAdShowError(adUnit, error);
      }
    }

    @Override
    public void onRewardedAdClick(AdvertData ad) {
      if(currentAd == null){
        return;
      }
      if(ad != currentAd){
        return;
      }
      RewardedVideoListener listener = RewardedVideoAdController.this.listener;
      if(listener != null){
        listener.onRewardedAdClick(adUnit);
      }
    }

    @Override
    public void onRewardedAdClosed(AdvertData ad) {
      if(currentAd == null){
        return;
      }
      if(ad != currentAd){
        return;
      }
      // Close is the only show event that passes showCallback to the manager's a method, just as
      // destroy does.
      RewardedVideoCacheManager.c().a(showCallback);
      RewardedVideoListener listener = RewardedVideoAdController.this.listener;
      if(listener != null){
        listener.onRewardedAdClosed(adUnit);
      }
    }

    @Override
    public void onRewardedAdCompleted(AdvertData ad) {
      if(currentAd == null){
        return;
      }
      if(ad != currentAd){
        return;
      }
      RewardedVideoListener listener = RewardedVideoAdController.this.listener;
      if(listener != null){
        listener.onRewardedAdCompleted(adUnit);
      }
    }
  };
  
  /**
   * Runs when SDK initialization ends; if a load is still pending it cancels the wait timer and
   * reruns requestLoad, which now takes the initialized branch and schedules a fresh timer.
   */
  public final SdkInitializationListener initCallback = new SdkInitializationListener() {
    @Override
    public void onInitializationFinished() {
      if(!loading){
        return;
      }
      cancelTimeout();
      requestLoad();
    }
  };
  
  public final void requestLoad(){
    // With the manager's f field set, the load is refused with 5009 and loading is left as it was;
    // otherwise currentAd is cleared so the next accepted ad replaces it.
    if (RewardedVideoCacheManager.c().f) {
      RewardedVideoListener listener = RewardedVideoAdController.this.listener;
      if (listener != null) {
        listener.onRewardedAdLoadFailure(adUnit, new RewardAdError(5009, "Video is showing"));
      }
      return;
    }else{
      currentAd = null;
    }
    // loading is set before either branch, so the init or load callbacks that follow see a pending
    // request.
    loading = true;
    if(!AdFlySdk.isInitialized()){
      AdFlySdk.getInstance().tryInitialize();
      // This timer covers the wait for initialization; if initialization finishes, initCallback
      // cancels it and requestLoad starts a new one.
      scheduleTimeout();
      AdFlySdk.getInstance().addInitializationListener(initCallback);
    }else {
      scheduleTimeout();
      // register the load callback only once
      RewardedVideoCacheManager manager = RewardedVideoCacheManager.c();
      // Held under manager.i and checked with contains, so repeated loads put loadCallback in
      // manager.g only once.
      synchronized (manager.i) {
        if(!manager.g.contains(loadCallback)){
          manager.g.add(loadCallback);
        }
      }
      // The unit id is written to manager.e before manager.h is called.
      manager.e = adUnit.unitId;
      manager.h();
    }
  }
  
  public Disposable timeoutTask;
  
  public final void scheduleTimeout(){
    cancelTimeout();
    // Any earlier timer is cancelled first, so at most one timeout is pending; the RxJava timer
    // calls onLoadTimeout once after 120 seconds.
    timeoutTask = Observable.timer(120L, TimeUnit.SECONDS).subscribe(this::onLoadTimeout);
  }
  
  public final void cancelTimeout(){
    if(timeoutTask != null){
      timeoutTask.dispose();
      timeoutTask = null;
    }
  }
  
  private void onLoadTimeout(Long unused){
    // Does nothing if the load already ended; otherwise it ends the load, drops the init and load
    // callbacks, and reports TIMEOUT only when isAdLoaded is false.
    if(!loading){
      return;
    }
    loading = false;
    // The timer has already fired, so its reference is dropped without calling dispose.
    timeoutTask = null;
    AdFlySdk.getInstance().removeInitializationListener(initCallback);
    RewardedVideoCacheManager.c().a(loadCallback);
    if(!isAdLoaded()){
      RewardedVideoListener listener = RewardedVideoAdController.this.listener;
      if(listener != null){
        listener.onRewardedAdLoadFailure(adUnit,RewardAdError.TIMEOUT);
      }
    }
  }
  
  @Override
  public void loadAd() {
    // A second loadAd while loading is logged and ignored; the pending timer is not restarted.
    if(loading){
      Log.e("RewardedVideoAd","loadAd, is loading, skip.");
      return;
    }
    requestLoad();
  }

  @Override
  public void setRewardedVideoListener(RewardedVideoListener listener) {
    this.listener = listener;
  }

  @Override
  public boolean hasRewardedVideo() {
    // Looks only at the manager: an ad in manager.a and f not set, whatever currentAd holds.
    return RewardedVideoCacheManager.c().a != null && !RewardedVideoCacheManager.c().f;
  }

  @Override
  public boolean isReady() {
    // A loaded ad is not ready while another load is still running.
    return isAdLoaded() && !loading;
  }

  @Override
  public boolean isAdInvalidated() {
    return false;
  }

  @Override
  public boolean isAdLoaded() {
    AdvertData ad = RewardedVideoCacheManager.c().a;
    // Loaded means currentAd is the very object in manager.a and manager.f() returns true; when
    // both are null the reference check passes, leaving manager.f() to decide.
    return currentAd == ad && RewardedVideoCacheManager.c().f();
  }

  @Override
  public void show() {
    // Checks run in order: SDK initialized, manager f not set, ad loaded, currentAd equal to
    // manager.a; each failure reports its own error and returns before anything starts.
    if(!AdFlySdk.isInitialized()){
      RewardedVideoListener listener = RewardedVideoAdController.this.listener;
      if(listener != null){
        listener.onRewardedAdShowError(adUnit, RewardAdError.NOT_INITIALIZE_FINISHED);
      }
      return;
    }
    if(RewardedVideoCacheManager.c().f){
      RewardedVideoListener listener = RewardedVideoAdController.this.listener;
      if(listener != null){
        listener.onRewardedAdShowError(adUnit, new RewardAdError(5009,"Ad is already showing."));
      }
      return;
    }
    if(!isAdLoaded()){
      RewardedVideoListener listener = RewardedVideoAdController.this.listener;
      if(listener != null){
        listener.onRewardedAdShowError(adUnit, new RewardAdError(5003,"Ad is not loaded."));
      }
      return;
    }
    if(currentAd != RewardedVideoCacheManager.c().a){
      RewardedVideoListener listener = RewardedVideoAdController.this.listener;
      if(listener != null){
        listener.onRewardedAdShowError(adUnit, RewardAdError.INVALID);
      }
      return;
    }
    Context context = AdFlySdk.getInstance().getContext();
    RewardedVideoCacheManager manager = RewardedVideoCacheManager.c();
    Intent intent = null;
    // The stat event is queued before the video lookup, so it is recorded even when the show ends
    // in NOT_FILL.
    StatsHelper.asyncInsertStat(new StatsEvent[]{new RewardedVideoToShowEvent(manager.f(),
        manager.a == null ? null : manager.a.getType(), null, manager.a.getSid())});
    AdvertData cachedAd = manager.a;
    if(cachedAd != null){
      if(cachedAd.getAdObject() != null){
        URLDiskCache cache = URLDiskCache.getInstance(AdFlySdk.getInstance().getContext());
        File file;
        String cover;
        int interval;
        // pick the cached video file, cover and countdown of the ad object
        if(manager.a.getAdObject() instanceof RewardedVideoAdObject){
          RewardedVideoAdObject adObject = (RewardedVideoAdObject) manager.a.getAdObject();
          file = adObject.getVideo() == null ? null : cache.loadCacheFile(adObject.getVideo().getUrl());
          cover = adObject.getVideo() == null ? null : adObject.getVideo().getCover();
          interval = adObject.getTimeCount() == null ? 0 : adObject.getTimeCount().getInterval();
        }else if(manager.a.getAdObject() instanceof RewardedVideo1AdObject){
          RewardedVideo1AdObject adObject = (RewardedVideo1AdObject) manager.a.getAdObject();
          file = adObject.getVideo() == null ? null : cache.loadCacheFile(adObject.getVideo().getUrl());
          cover = adObject.getVideo() == null ? null : adObject.getVideo().getCover();
          interval = adObject.getTimeCount() == null ? 0 : adObject.getTimeCount().getInterval();
        }else if(manager.a.getAdObject() instanceof RewardedVideo2AdObject){
          RewardedVideo2AdObject adObject = (RewardedVideo2AdObject) manager.a.getAdObject();
          file = adObject.getVideo() == null ? null : cache.loadCacheFile(adObject.getVideo().getUrl());
          cover = adObject.getVideo() == null ? null : adObject.getVideo().getCover();
          interval = adObject.getTimeCount() == null ? 0 : adObject.getTimeCount().getInterval();
        }else if(manager.a.getAdObject() instanceof RewardedVideo3AdObject){
          RewardedVideo3AdObject adObject = (RewardedVideo3AdObject) manager.a.getAdObject();
          file = adObject.getVideo() == null ? null : cache.loadCacheFile(adObject.getVideo().getUrl());
          cover = adObject.getVideo() == null ? null : adObject.getVideo().getCover();
          interval = adObject.getTimeCount() == null ? 0 : adObject.getTimeCount().getInterval();
        }else if(manager.a.getAdObject() instanceof RewardedVideo4AdObject){
          RewardedVideo4AdObject adObject = (RewardedVideo4AdObject) manager.a.getAdObject();
          file = adObject.getVideo() == null ? null : cache.loadCacheFile(adObject.getVideo().getUrl());
          cover = adObject.getVideo() == null ? null : adObject.getVideo().getCover();
          interval = adObject.getTimeCount() == null ? 0 : adObject.getTimeCount().getInterval();
        }else{
          file = null;
          cover = null;
          interval = 0;
        }
        // With a cached file, the ad object goes to manager.b and the intent gets the file URI,
        // cover, countdown and ad; without one, manager.b() and manager.h() are called and intent
        // stays null.
        if(file != null){
          manager.b = manager.a.getAdObject();
          intent = RewardedVideoCacheActivity.createIntent(context, null, null, "sharp",
              Uri.fromFile(file).toString(), cover, interval, manager.a);
        }else{
          manager.b();
          manager.h();
        }
      }
    }else{
      manager.h();
    }
    // Only a built intent starts a show; f is set to true before the activity starts, and every
    // other path reports NOT_FILL.
    if(intent != null){
      RewardedVideoCacheManager.c().f = true;
      // register the show callback only once
      synchronized (manager.j) {
        if(!manager.h.contains(showCallback)){
          manager.h.add(showCallback);
        }
      }
      // Starting an activity from a context that is not an Activity requires this flag.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
    }else{
      RewardedVideoListener listener = RewardedVideoAdController.this.listener;
      if(listener != null){
        listener.onRewardedAdShowError(adUnit, RewardAdError.NOT_FILL);
      }
    }
  }

  @Override
  public void destroy() {
    // The listener is cleared first so no further callback reaches the app; both callbacks are
    // then passed to the manager's a method, the timer and init listener are stopped, and any load
    // ends.
    listener = null;
    currentAd = null;
    RewardedVideoCacheManager.c().a(loadCallback);
    RewardedVideoCacheManager.c().a(showCallback);
    cancelTimeout();
    AdFlySdk.getInstance().removeInitializationListener(initCallback);
    loading = false;
  }

  @Override
  public String getId() {
    // The sid of the accepted ad; null before a load succeeds and after destroy.
    return currentAd != null ? currentAd.getSid() : null;
  }
}
