package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

/**
 * An {@link java.util.concurrent.ExecutorService ExecutorService}, extending {@link java.util.concurrent.ScheduledThreadPoolExecutor
 * ScheduledThreadPoolExecutor}, that executes each submitted {@link java.util.concurrent.Callable Callable} task using
 * a {@link unnamed.RetryPolicy RetryPolicy} and/or {@link unnamed.Backoff Backoff}.  If a task failes, the facility will trigger retry attempts until
 * either the task succeeds, or the {@link unnamed.RetryPolicy RetryPolicy} rejects to retry.
 */
public final class RetryExecutor extends ScheduledThreadPoolExecutor
{
    private final RetryPolicy retryPolicy;
    private final Backoff backoff;

    /**
     * Uses the default thread factory from Executors.
     */
    private RetryExecutor(int corePoolSize, RetryPolicy retryPolicy, Backoff backoff)
    {
        this(corePoolSize, Executors.defaultThreadFactory(), retryPolicy, backoff);
    }

    /**
     * Creates a new executor using a {@link java.util.concurrent.ScheduledThreadPoolExecutor ScheduledThreadPoolExecutor}
     * instance custom {@link java.util.concurrent.ThreadFactory ThreadFactory}.
     *
     * @param corePoolSize   the number of threads to keep the thread pool backing this executor alive
     * @param threadFactory  the factory to use for creating new threads
     * @param retryPolicy    the retry policy to use on submitted tasks
     * @param backoff        the strategy for backing off execution attempts
     *
     * @throws java.lang.NullPointerException  if threadFactory, retryPolicy or backoff is null
     */
    public RetryExecutor(int corePoolSize, ThreadFactory threadFactory, RetryPolicy retryPolicy, Backoff backoff)
    {
        // Java requires the superclass call first, so the pool exists even when a null check below
        // throws.
        super(corePoolSize, threadFactory);
        if (retryPolicy == null)
        {
            throw new NullPointerException("retry policy must not be null");
        }
        if (backoff == null)
        {
            throw new NullPointerException("backoff must not be null");
        }
        this.retryPolicy = retryPolicy;
        this.backoff = backoff;
    }

    @Override
    public Future<?> submit(Runnable task)
    {
        return submitRunnable(task);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Future<T> submit(Runnable task, T result)
    {
        return submitRunnableWithResult(task, result);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Future<T> submit(Callable<T> task)
    {
        return submitCallable(task);
    }

    private Future submitRunnable(Runnable task)
    {
        // Runnables are adapted to Callables that return null, so they follow the same retry path.
        return scheduleCallable(Executors.callable(task));
    }

    private Future submitRunnableWithResult(Runnable task, Object result)
    {
        // The adapted Callable returns the given result once the runnable completes.
        return scheduleCallable(Executors.callable(task, result));
    }

    private Future submitCallable(Callable task)
    {
        return scheduleCallable(task);
    }

    private Future scheduleCallable(Callable callable)
    {
        // Rejects a null task immediately instead of failing later on a pool thread.
        if (callable == null)
        {
            throw new NullPointerException();
        }

        // Each submission gets its own state starting at attempt 0. Policy and backoff are shared
        // by all submissions.
        RetryState retryState = new RetryState(backoff, retryPolicy);
        RetryingFuture retryingFuture = new RetryingFuture(callable, retryState, this);

        // The first attempt runs without delay. Only retries go through schedule with a backoff
        // delay.
        execute(retryingFuture);

        // Callers receive the RetryingFuture itself, which completes only on success or once the
        // policy refuses another retry.
        return retryingFuture;
    }

    private RetryPolicy getRetryPolicy()
    {
        return retryPolicy;
    }

    private Backoff getBackoff()
    {
        return backoff;
    }
}
