/*
 * Runs VlcRunnable tasks on one executor per VlcThreadPoolInfo value, and also runs delayed or
 * repeating tasks on a separate scheduled executor. Each pool's executor is built on the first
 * submission for that pool and reused after that. Pool lookup, pool creation and shutdown all lock
 * on this object, so two callers cannot build the same pool twice. Errors while submitting or
 * scheduling are caught and dropped, so callers never see an exception, and the scheduling methods
 * then return null.
 */
package com.pridevo.sdk.infra;

import java.util.EnumMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class VlcExecuterService implements IVlcExecuterService {

    /**
     * These two threads are shared by every delayed and periodic task, whatever pool the task
     * names.
     */
    private final int SCHEDULED_POOL_THREADS = 2;

    public VlcExecuterService() {

        mExecutionServices = new EnumMap<VlcThreadPoolInfo, ExecutorService>(VlcThreadPoolInfo.class);
        mScheduledExecutionServices = new ScheduledThreadPoolExecutor(SCHEDULED_POOL_THREADS);
    }

    @Override
    public void submitTaskOnThreadPool(VlcRunnable task) {

        try {
            if (mExecutionServices != null) {
                synchronized(this) {
                    VlcThreadPoolInfo pool = task.getPoolInfo();
                    // A task that names no pool is not run, and the caller is not told.
                    if (pool != null) {
                        ExecutorService execService = mExecutionServices.get(pool);
                        if (execService == null) {
                            // A pool asking for one thread gets a single-thread executor, so its
                            // tasks run one at a time in submission order. Any other count, such
                            // as 4, gets a fixed pool of that many threads. A count of zero or
                            // less makes newFixedThreadPool throw, the outer catch swallows it,
                            // and the task is dropped.
                            boolean singleThreadedPool = pool.getNumberOfThreads() == 1 ? true : false;
                            if (singleThreadedPool) {
                                execService = Executors.newSingleThreadExecutor();
                            }
                            else {
                                execService = Executors.newFixedThreadPool(pool.getNumberOfThreads());
                            }
                            mExecutionServices.put(pool, execService);
                        }
                        execService.submit(task);
                    }
                }
            }
        } catch (Throwable ex) {
            // VM errors
        }
    }

    @Override
    public ScheduledFuture<?> scheduleTaskOnThreadPool(VlcRunnable task, long periodInMillis, long initialDelayInMillis) {

        ScheduledFuture<?> scheduledTask = null;

        try {
            // The executor takes the delay before the period, the reverse of this method's
            // parameters. With period 1000 and delay 500, runs start at about 500, 1500 and 2500
            // ms. A period of zero or less throws, and null is returned.
            scheduledTask = mScheduledExecutionServices.scheduleAtFixedRate(task, initialDelayInMillis, periodInMillis, TimeUnit.MILLISECONDS);
        }
        catch (Throwable t) {
            // VM errors
        }
        return scheduledTask;
    }

    /**
     * This will be used in cases where scheduling period is varying from time to time.
     */
    @Override
    public ScheduledFuture<?> scheduleTaskOnThreadPool(VlcRunnable task, long initialDelayInMillis) {

        ScheduledFuture<?> scheduledTask = null;

        try {
            // Runs the task once after the delay. Callers that need a varying interval reschedule
            // it themselves.
            scheduledTask = mScheduledExecutionServices.schedule(task, initialDelayInMillis, TimeUnit.MILLISECONDS);
        }
        catch (Throwable t) {
            // VM errors
        }
        return scheduledTask;
    }

    @Override
    public void shutdown() {

        try {
            synchronized(this) {
                // Only the per-pool executors created so far are shut down. Each stops taking new
                // tasks but lets queued ones finish, and the scheduled executor is left as it is.
                for (ExecutorService executorService : mExecutionServices.values()) {
                    if (executorService != null) {
                        executorService.shutdown();
                    }
                }
            }
        } catch (Throwable ex) {
            // VM errors
        }
    }

    private EnumMap<VlcThreadPoolInfo, ExecutorService> mExecutionServices;
    private ScheduledThreadPoolExecutor mScheduledExecutionServices;
}
