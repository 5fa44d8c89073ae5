/*
 * Drives SDK registration: startRegistration issues one init request at a time, and a stored
 * response marks the SDK as registered. Each failure raises retryCount, schedules the next attempt
 * with a quadratic back-off, and registers a connectivity receiver that restarts retries when the
 * network returns while the app is in the foreground. Success clears the retry state, unregisters
 * that receiver, stores the uid and publisher flag, and notifies the SdkInitializer's listener.
 * State is shared through public fields that the lifecycle listener and the stats config read.
 */
package app.bootstrap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import com.adfly.sdk.core.AdFlySdk;
import com.adfly.sdk.core.AppLifecycle;
import com.adfly.sdk.core.Config;
import com.adfly.sdk.core.ConfigHelp;
import com.adfly.sdk.core.SdkConfiguration;
import com.adfly.sdk.core.bean.RegisterResponse;
import com.adfly.sdk.core.net.api.API;
import com.adfly.sdk.core.net.base.HttpRequest;
import com.adfly.sdk.core.net.base.RequestCallback;
import com.adfly.sdk.core.utils.NetworkUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class RegistrationManager {

  public static interface RegistrationListener {

  }

  public final Context context;
  public final SdkConfiguration configuration;
  public final RegistrationListener listener;
  /**
   * Pending back-off timer; it is null when no retry is scheduled, which restartRetryIfIdle treats
   * as idle.
   */
  public Disposable retryTimer;
  /**
   * Count of consecutive failed attempts since the last reset; it sets the back-off delay.
   */
  public int retryCount = 0;
  /**
   * Non-null while an init request is in flight, which blocks duplicate requests.
   */
  public HttpRequest initRequest;
  /**
   * Non-null once registration has succeeded; isRegistered and the stats config read it.
   */
  public RegisterResponse registerResponse;

  // guards the network receiver that retries registration once the network is available again.
  public final Object receiverLock = new Object();
  public boolean receiverRegistered = false;
  public final BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Acts only on a connectivity change that leaves the device connected, with the app in the
      // foreground and no registration done or in flight.
      if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)
          && NetworkUtils.isNetworkConnected(context)) {
        AppLifecycle appLifecycle = AdFlySdk.getInstance().getAppLifecycle();
        if (appLifecycle != null && appLifecycle.isAppInForground()) {
          if (!isRegistered() && !isRequestPending()) {
            restartRetryIfIdle(RegistrationManager.this);
          }
        }
      }
    }
  };

  public static void restartRetryIfIdle(RegistrationManager manager) {
    // Locks the manager so the idle check and the restart happen together for callers that go
    // through this method.
    synchronized (manager) {
      if (!manager.isRegistered() && !manager.isRequestPending() && manager.retryTimer == null) {
        // Resetting first makes retryCount zero, so scheduleRetry computes a zero delay and
        // registers at once.
        manager.resetRetry();
        manager.scheduleRetry();
      }
    }
  }

  public static void registerConnectivityReceiver(RegistrationManager manager) {
    synchronized (manager.receiverLock) {
      // The flag keeps the receiver from being registered twice after repeated failures.
      if (!manager.receiverRegistered) {
        manager.receiverRegistered = true;
        IntentFilter filters = new IntentFilter();
        filters.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        manager.context.registerReceiver(manager.receiver, filters);
      }
    }
  }

  public RegistrationManager(Context context, SdkConfiguration configuration,
      RegistrationListener listener) {
    this.context = context;
    this.configuration = configuration;
    this.listener = listener;
  }

  public boolean isRegistered() {
    return registerResponse != null;
  }

  public final boolean isRequestPending() {
    return initRequest != null;
  }

  public void startRegistration() {
    // A request already in flight makes this a no-op, so the timer, the receiver and foreground
    // triggers cannot stack requests.
    if (initRequest != null) {
      return;
    }

    initRequest = API.initRequest(configuration.getAppKey(), configuration.getAppSecret(),
        Config.ADVERTISER_ID, new RequestCallback() {

          @Override
          public void onSuccessed(Object result) {
            RegisterResponse registerResponse = (RegisterResponse) result;
            // Clearing the pending request before storing the response makes isRequestPending
            // report false from here on.
            initRequest = null;
            RegistrationManager.this.registerResponse = registerResponse;
            resetRetry();
            // remove network connect listener
            synchronized (receiverLock) {
              if (receiverRegistered) {
                context.unregisterReceiver(receiver);
              }
            }
            ConfigHelp.setUid(context, registerResponse.getUid());
            // The stats config reads this flag to decide whether a custom host may be used.
            Config.publisherFlag = registerResponse.getPublisherFlag();
            // notify listener
            ((SdkInitializer) listener).initListener.onInitializationFinished();
          }

          @Override
          public void onFailed(int code, String error, String message) {
            Log.e("AdFly", "init failed: " + code + ", " + message);
            // Clearing the request first lets the scheduled retry call startRegistration again.
            initRequest = null;
            retryCount += 1;
            scheduleRetry();
            // This runs after every failure, but receiverRegistered makes only the first call
            // register the receiver.
            registerConnectivityReceiver(RegistrationManager.this);
          }

          @Override
          public void onError() {
            Log.e("AdFly", "init error");
            // A transport error is handled like onFailed and counts as a failed attempt.
            initRequest = null;
            retryCount += 1;
            scheduleRetry();
            registerConnectivityReceiver(RegistrationManager.this);
          }
        });
  }

  public void scheduleRetry() {
    // Any earlier timer is disposed so that only one retry is pending.
    if (retryTimer != null) {
      retryTimer.dispose();
    }

    // The delay is retryCount squared times ten seconds: counts 1, 2 and 3 give 10, 40 and 90
    // seconds, and count 0 gives zero.
    int delaySeconds = (int)Math.pow(retryCount, 2) * 10;
    if (delaySeconds > 0) {
      retryTimer = Observable.timer(delaySeconds, TimeUnit.SECONDS)
        .subscribe(new Consumer<Long>() {
          @Override public void accept(Long _count) {
            onRetryTimer(_count);
          }
        });
    } else {
      // A zero delay, as after a reset, registers right away instead of waiting.
      startRegistration();
    }
  }

  public void resetRetry() {
    retryCount = 0;
    if (retryTimer != null) {
      retryTimer.dispose();
      retryTimer = null;
    }
  }

  private void onRetryTimer(Long count) {
    // The timer has fired, so it is cleared to let restartRetryIfIdle see the manager as idle.
    retryTimer = null;
    startRegistration();
  }
}
