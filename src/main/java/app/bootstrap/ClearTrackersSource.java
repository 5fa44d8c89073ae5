/*
 * Empties the manager's failedTrackers list on subscribe, then emits one empty array and
 * completes, so a subscriber receives a single value matching the cleared list.
 */
package app.bootstrap;

import com.adfly.sdk.core.AdTrackersManager;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class ClearTrackersSource implements ObservableOnSubscribe<String[]> {
  public final AdTrackersManager manager;

  public ClearTrackersSource(AdTrackersManager manager) {
    this.manager = manager;
  }

  @Override public void subscribe(ObservableEmitter<String[]> emitter) {
    manager.failedTrackers.clear();
    emitter.onNext(new String[0]);
    emitter.onComplete();
  }
}
