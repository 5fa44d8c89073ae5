/*
 * Action that asks the manager to report its failed trackers, skipping the call when the
 * failedTrackers list is empty.
 */
package app.bootstrap;

import com.adfly.sdk.core.AdTrackersManager;

import io.reactivex.functions.Action;

public class ReportFailedTrackersTask implements Action {
  public final AdTrackersManager manager;

  public ReportFailedTrackersTask(AdTrackersManager manager) {
    this.manager = manager;
  }

  @Override public void run() {
    if (manager.failedTrackers.size() > 0) {
      manager.reportFailedTrackers();
    }
  }
}
