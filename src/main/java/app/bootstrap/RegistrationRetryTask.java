/*
 * Runnable wrapper that restarts registration retries through
 * RegistrationManager.restartRetryIfIdle, which does nothing unless the manager is idle.
 */
package app.bootstrap;

public class RegistrationRetryTask implements Runnable {
  public final RegistrationManager manager;

  public RegistrationRetryTask(RegistrationManager manager) {
    this.manager = manager;
  }

  @Override public void run() {
    RegistrationManager.restartRetryIfIdle(manager);
  }
}
