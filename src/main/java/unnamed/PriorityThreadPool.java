/*
 * Runs tasks on background-priority threads fed from a DependencyPriorityBlockingQueue, wrapping
 * each plain task in a DependencyFutureTask so the task can report dependencies, priority and
 * completion. After each run, afterExecute marks the task finished, records its error and then
 * recycles the queue's blocked tasks.
 */
package unnamed;

import io.fabric.sdk.android.services.concurrency.DependencyPriorityBlockingQueue;

import java.util.concurrent.Callable;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * An {@link java.util.concurrent.ExecutorService ExecutorService} that executes each submitted
 * {@link Runnable} task using one of possibly several pooled threads, configured
 * using {@link PriorityThreadFactory}.
 *
 * <p>Queuing can be used to change the order of task execution based on
 * {@link io.fabric.sdk.android.services.concurrency.Priority Priority} or dependencies.
 */
public final class PriorityThreadPool extends ThreadPoolExecutor
{
    private final static int cpuCount = Runtime.getRuntime().availableProcessors();

    private final static long keepAliveSeconds = 1L;

    /**
     * Sized from the CPU count: with 4 processors the core pool is 5 threads and the maximum is 9.
     */
    private final static int corePoolSize = cpuCount + 1;

    private final static int maxPoolSize = (cpuCount * 2) + 1;

    private PriorityThreadPool(int corePoolSize, int maxPoolSize, long keepAliveTime, TimeUnit unit, DependencyPriorityBlockingQueue runnables, ThreadFactory factory)
    {
        super(corePoolSize, maxPoolSize, keepAliveSeconds, unit, runnables, factory);
        // Core threads start at once and block on the queue. New tasks therefore go through the
        // queue's ordering rather than being handed straight to a freshly created thread.
        prestartAllCoreThreads();
    }

    private static PriorityThreadPool createPool(int coreSize, int maxSize)
    {
        return new PriorityThreadPool(coreSize,
                                      maxSize,
                                      keepAliveSeconds,
                                      TimeUnit.SECONDS,
                                      new DependencyPriorityBlockingQueue(),
                                      new PriorityThreadFactory(android.os.Process.THREAD_PRIORITY_BACKGROUND));
    }

    private static PriorityThreadPool createFixedPool(int size)
    {
        return createPool(size, size);
    }

    public static PriorityThreadPool createDefault()
    {
        return createPool(corePoolSize, maxPoolSize);
    }

    @Override
    protected final RunnableFuture newTaskFor(Runnable runnable, Object result)
    {
        return new DependencyFutureTask(runnable, result);
    }

    @Override
    protected final RunnableFuture newTaskFor(Callable callable)
    {
        return new DependencyFutureTask(callable);
    }

    @Override
    public final void execute(Runnable runnable)
    {
        // Tasks that already pass isProperDelegate are queued as they are. Anything else is
        // wrapped via newTaskFor, so afterExecute's cast to FinishableTask meets a
        // DependencyFutureTask.
        if (DependencyDelegate.isProperDelegate(runnable))
        {
            super.execute(runnable);
        }
        else
        {
            super.execute(newTaskFor(runnable, null));
        }
    }

    @Override
    protected final void afterExecute(Runnable runnable, Throwable throwable)
    {
        // The flags go on the task before recycleBlockedQueue runs, so that step already sees this
        // task as finished. For a FutureTask the throwable here is normally null, because the task
        // captures its own exception.
        FinishableTask finishable = (FinishableTask) runnable;
        finishable.setFinished(true);
        finishable.setError(throwable);
        getDependencyQueue().recycleBlockedQueue();
        super.afterExecute(runnable, throwable);
    }

    private DependencyPriorityBlockingQueue getDependencyQueue()
    {
        return (DependencyPriorityBlockingQueue) super.getQueue();
    }
}
