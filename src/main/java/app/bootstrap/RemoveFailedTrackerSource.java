package app.bootstrap;

import com.adfly.sdk.core.AdTrackersManager;

import ir.ad_2;
import ir.ae_2;

public class RemoveFailedTrackerSource implements ae_2<String[]> {
  public final String trackerUrl;
  public final AdTrackersManager manager;

  public RemoveFailedTrackerSource(AdTrackersManager manager, String trackerUrl) {
    this.manager = manager;
    this.trackerUrl = trackerUrl;
  }

  /**
   * Emits only when the URL was present; an unknown URL just completes, so nothing gets persisted
   * for it.
   */
  @Override public void subscribe(ad_2<String[]> e) {
    if (manager.failedTrackers.contains(trackerUrl)) {
      manager.failedTrackers.remove(trackerUrl);
      String message = "removeReportFailedTacker: " + trackerUrl + ", failed count: " + manager.failedTrackers.size();
      // Emits a copy of what remains after the removal.
      e.onNext(manager.failedTrackers.toArray(new String[manager.failedTrackers.size()]));
    }
    e.onComplete();
  }
}
