/*
 * Swallows any error passed to it; the manager argument is accepted but not stored.
 */
package app.bootstrap;

import com.adfly.sdk.core.AdTrackersManager;

import io.reactivex.functions.Consumer;

public class LogErrorConsumer implements Consumer<Throwable> {
  public LogErrorConsumer(AdTrackersManager manager) {
  }

  @Override public void accept(Throwable throwable) {
  }
}
