package app.bootstrap;

import com.adfly.sdk.core.AdTrackersManager;

import iz.g_2;

public class TrackerReportConsumer implements g_2<String[]> {
  public final AdTrackersManager manager;

  public TrackerReportConsumer(AdTrackersManager manager) {
    this.manager = manager;
  }

  /**
   * Persists exactly the array it is given as the manager's stored list of failed trackers.
   */
  @Override public void accept(String[] removedTrackers) {
    String message = "removeReportFailedTacker, persisted: " + Thread.currentThread().getName();
    AdTrackersManager.persistFailedTrackers(manager, removedTrackers);
  }
}
