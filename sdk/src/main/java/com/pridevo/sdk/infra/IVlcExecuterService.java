/*
 * Runs VlcRunnable tasks on a thread pool at once, after a delay, or periodically after an initial
 * delay, and shuts the pool down.
 */
package com.pridevo.sdk.infra;

import java.util.concurrent.ScheduledFuture;

public interface IVlcExecuterService {
  public void submitTaskOnThreadPool(VlcRunnable runnable);

  public ScheduledFuture<?> scheduleTaskOnThreadPool(VlcRunnable runnable, long periodInMillis, long initialDelayInMillis);

  public ScheduledFuture<?> scheduleTaskOnThreadPool(VlcRunnable runnable, long delay);

  public void shutdown();
}
