package app.bootstrap;

import com.adfly.sdk.core.AdTrackersManager;

import ir.ad_2;
import ir.ae_2;

public class ClearTrackersSource implements ae_2<String[]> {
  public final AdTrackersManager manager;

  public ClearTrackersSource(AdTrackersManager manager) {
    this.manager = manager;
  }

  @Override public void subscribe(ad_2<String[]> emitter) {
    manager.failedTrackers.clear();
    // Emits an empty array after clearing, so downstream persistence overwrites the stored list.
    emitter.onNext(new String[0]);
    emitter.onComplete();
  }
}
