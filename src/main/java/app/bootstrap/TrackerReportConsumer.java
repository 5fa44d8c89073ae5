/*
 * Hands each received tracker array, with the manager, to AdTrackersManager.persistFailedTrackers,
 * the same call that ReportTrackersConsumer makes.
 */
package app.bootstrap;

import com.adfly.sdk.core.AdTrackersManager;

import io.reactivex.functions.Consumer;

public class TrackerReportConsumer implements Consumer<String[]> {
  public final AdTrackersManager manager;

  public TrackerReportConsumer(AdTrackersManager manager) {
    this.manager = manager;
  }

  @Override public void accept(String[] removedTrackers) {
    AdTrackersManager.persistFailedTrackers(manager, removedTrackers);
  }
}
