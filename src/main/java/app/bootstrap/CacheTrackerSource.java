/*
 * Appends a tracker URL to the manager's shared cachedTrackers list each time it is subscribed,
 * trimming the list once it grows past 200 entries; it neither emits a value nor completes.
 */
package app.bootstrap;

import com.adfly.sdk.core.AdTrackersManager;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class CacheTrackerSource implements ObservableOnSubscribe<Void> {
  public final String trackerUrl;
  public final AdTrackersManager manager;

  public CacheTrackerSource(AdTrackersManager manager, String trackerUrl) {
    this.manager = manager;
    this.trackerUrl = trackerUrl;
  }

  @Override public void subscribe(ObservableEmitter<Void> emitter) {
    manager.cachedTrackers.add(trackerUrl);
    long size = manager.cachedTrackers.size();
    // Trimming starts only after the 201st entry and then removes from the front until two remain,
    // so 201 entries lose the oldest 199.
    if (size > 200) {
      while (manager.cachedTrackers.size() > 2) {
        manager.cachedTrackers.remove(0);
      }
    }
  }
}
