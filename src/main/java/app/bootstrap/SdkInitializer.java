/*
 * Bootstraps the SDK: start records version and client strings, collects device identifiers on an
 * IO thread, then on the main thread initializes Chrome custom tabs, marks itself initialized and
 * begins registration through its RegistrationManager. The identifiers and the advertising id go
 * into Config fields and preferences, and the init request reads the advertiser id from Config. It
 * also serves as the RegistrationManager's listener, whose initListener is told when registration
 * succeeds.
 */
package app.bootstrap;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.adfly.sdk.core.Config;
import com.adfly.sdk.core.ConfigHelp;
import com.adfly.sdk.core.Installation;
import com.adfly.sdk.core.SdkConfiguration;
import com.adfly.sdk.core.SdkInitializationListener;
import com.adfly.sdk.core.chrometabs.ChromeTabsManager;
import com.adfly.sdk.core.utils.AppInfoUtils;
import com.adfly.sdk.core.utils.MacUtil;
import com.adfly.sdk.core.utils.PreferenceUtils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SdkInitializer implements RegistrationManager.RegistrationListener {
  public final Application application;
  public final SdkInitializationListener initListener;
  public final RegistrationManager registrationManager;
  /**
   * Set after device ids are collected; the foreground listener checks it before retrying
   * registration.
   */
  public boolean initialized = false;

  public SdkInitializer(Application application, SdkConfiguration configuration,
      SdkInitializationListener listener) {
    this.application = application;
    this.initListener = listener;
    registrationManager = new RegistrationManager(application, configuration, this);
  }

  /**
   * Runs on the main thread once collection emits; registration starts here, so the init request
   * sees the collected advertiser id.
   */
  private void onDeviceInfoReady(Boolean result) {
    ChromeTabsManager.initialize(application);
    initialized = true;
    registrationManager.startRegistration();
  }

  private void collectDeviceIds(final Context context, ObservableEmitter<Boolean> emitter) {
    // get mac address
    Config.MAC = MacUtil.getMac(application);
    // read ANDROID_ID
    Config.ANDROID_ID = AppInfoUtils.getAndroidId(application);
    // read cached advertiserId
    Config.ADVERTISER_ID = PreferenceUtils.getString(context, "advertiser_id", null);
    // A stored uid is kept, and the install uuid is used only when none is stored.
    if (TextUtils.isEmpty(ConfigHelp.getUid(context))) {
      String uuid = Installation.uuid(context);
      if (uuid != null) {
        ConfigHelp.setUid(context, uuid);
      }
    }
    // try to read google ad id
    AdvertisingIdClient.Info adIdInfo = null;
    try {
      // This call blocks and may not run on the main thread, which is why collection runs on the
      // IO scheduler; failures are printed and leave adIdInfo null.
      adIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // If the ad id lookup fails or finds no id, the cached value stays ("" when none is cached),
    // both in Config and in preferences.
    String gaId = Config.ADVERTISER_ID == null ? "" : Config.ADVERTISER_ID;
    if (adIdInfo != null && !TextUtils.isEmpty(adIdInfo.getId())) {
      gaId = adIdInfo.getId();
    }
    Config.ADVERTISER_ID = gaId;
    // store advertiserId for later use
    PreferenceUtils.putString(context, "advertiser_id", gaId);
    Log.i("AdFly", "AdFly SDK\n"
        + "======Build Info======\n"
        + "Version: 0.4.6\n"
        + "Time: 2022-01-12 16:36:39\n"
        + "Commit: e3a914a\n"
        + "======Device Info======\n"
        + "GAID: " + Config.ADVERTISER_ID + "\n"
        + "======User Info======\n"
        + "UserId: " + ConfigHelp.getUid(context));
    // Emitting true passes control to onDeviceInfoReady on the main thread, which ignores the
    // value itself.
    emitter.onNext(true);
    emitter.onComplete();
  }

  public final void start() {
    Config.VERSION = "0.4.6";
    Config.CLIENT = "android_" + Build.VERSION.RELEASE;
    // The application context is captured for use by the background work.
    final Context applicationContext = application.getApplicationContext();
    // Collection runs on Schedulers.io, and the result is observed on
    // AndroidSchedulers.mainThread.
    Observable.create(new ObservableOnSubscribe<Boolean>() {
      @Override public void subscribe(ObservableEmitter<Boolean> e) {
        collectDeviceIds(applicationContext, e);
      }
    }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(result -> onDeviceInfoReady(result));
  }
}
