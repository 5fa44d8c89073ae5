/*
 * On subscribe, removes one tracker URL from the manager's failedTrackers list, emits the
 * remaining entries as an array, then completes.
 */
package app.bootstrap;

import com.adfly.sdk.core.AdTrackersManager;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class RemoveFailedTrackerSource implements ObservableOnSubscribe<String[]> {
  public final String trackerUrl;
  public final AdTrackersManager manager;

  public RemoveFailedTrackerSource(AdTrackersManager manager, String trackerUrl) {
    this.manager = manager;
    this.trackerUrl = trackerUrl;
  }

  @Override public void subscribe(ObservableEmitter<String[]> e) {
    // An unknown URL emits nothing and only completes, so a consumer gets no value; removing "a"
    // from [a, b] emits [b].
    if (manager.failedTrackers.contains(trackerUrl)) {
      manager.failedTrackers.remove(trackerUrl);
      e.onNext(manager.failedTrackers.toArray(new String[manager.failedTrackers.size()]));
    }
    e.onComplete();
  }
}
