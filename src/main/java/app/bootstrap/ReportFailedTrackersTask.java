package app.bootstrap;

import com.adfly.sdk.core.AdTrackersManager;

import iz.a_2;

public class ReportFailedTrackersTask implements a_2 {
  public final AdTrackersManager manager;

  public ReportFailedTrackersTask(AdTrackersManager manager) {
    this.manager = manager;
  }

  @Override public void run() {
    // Skips the report call when no failed trackers are held.
    if (manager.failedTrackers.size() > 0) {
      manager.reportFailedTrackers();
    }
  }
}
