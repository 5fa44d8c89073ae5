package app.bootstrap;

import com.adfly.sdk.core.AdTrackersManager;

import iz.g_2;

public class NoOpTrackersConsumer implements g_2<String[]> {
  public NoOpTrackersConsumer(AdTrackersManager manager) {
  }

  /**
   * Ignores the array; the manager passed to the constructor is not kept.
   */
  @Override public void accept(String[] failedTrackers) {
  }
}
