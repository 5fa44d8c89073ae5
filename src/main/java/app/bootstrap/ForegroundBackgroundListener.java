/*
 * Ties registration retries to app visibility. Going to the background cancels the retry timer and
 * zeroes the count, so the next foreground event starts an immediate registration attempt if the
 * SDK is still unregistered.
 */
package app.bootstrap;

import com.adfly.sdk.core.AppLifecycleListener;

public class ForegroundBackgroundListener implements AppLifecycleListener {
  public final SdkInitializer initializer;

  public ForegroundBackgroundListener(SdkInitializer initializer) {
    this.initializer = initializer;
  }

  @Override public void onForeground() {
    // initialized is set by SdkInitializer after device ids are collected, so foreground events
    // before that point are ignored.
    if (initializer.initialized && !initializer.registrationManager.isRegistered()) {
      initializer.registrationManager.scheduleRetry();
    }
  }

  @Override public void onBackground() {
    initializer.registrationManager.resetRetry();
  }
}
