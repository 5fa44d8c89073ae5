package app.bootstrap;

import com.adfly.sdk.core.AdTrackersManager;

import iz.g_2;

public class ReportTrackersConsumer implements g_2<String[]> {
  public final AdTrackersManager manager;

  public ReportTrackersConsumer(AdTrackersManager manager) {
    this.manager = manager;
  }

  /**
   * Persists the given array as the manager's stored list of failed trackers.
   */
  @Override public void accept(String[] reportedTrackers) {
    AdTrackersManager.persistFailedTrackers(manager, reportedTrackers);
  }
}
