/*
 * Passes each received tracker array, together with the manager, to
 * AdTrackersManager.persistFailedTrackers and does nothing else.
 */
package app.bootstrap;

import com.adfly.sdk.core.AdTrackersManager;

import io.reactivex.functions.Consumer;

public class ReportTrackersConsumer implements Consumer<String[]> {
  public final AdTrackersManager manager;

  public ReportTrackersConsumer(AdTrackersManager manager) {
    this.manager = manager;
  }

  @Override public void accept(String[] reportedTrackers) {
    AdTrackersManager.persistFailedTrackers(manager, reportedTrackers);
  }
}
