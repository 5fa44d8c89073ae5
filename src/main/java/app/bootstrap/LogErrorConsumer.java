package app.bootstrap;

import com.adfly.sdk.core.AdTrackersManager;

import iz.g_2;

public class LogErrorConsumer implements g_2<Throwable> {
  public LogErrorConsumer(AdTrackersManager manager) {
  }

  /**
   * Receives the throwable and does nothing with it; nothing is logged.
   */
  @Override public void accept(Throwable throwable) {
  }
}
