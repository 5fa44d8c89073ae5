/*
 * Accepts a tracker array and discards it; the manager passed in is neither stored nor used.
 */
package app.bootstrap;

import com.adfly.sdk.core.AdTrackersManager;

import io.reactivex.functions.Consumer;

public class NoOpTrackersConsumer implements Consumer<String[]> {
  public NoOpTrackersConsumer(AdTrackersManager manager) {
  }

  @Override public void accept(String[] failedTrackers) {
  }
}
