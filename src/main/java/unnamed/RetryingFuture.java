/*
 * Runs one Callable as a Future and retries it on failure through the RetryExecutor that created
 * it. When the call throws, the RetryPolicy in retryState decides between two paths: reschedule
 * this same object after the backoff delay with the state advanced, or complete with the
 * exception. A shared thread slot stops concurrent runs and lets a() interrupt the run in
 * progress.
 */
package unnamed;

import io.fabric.sdk.android.services.concurrency.internal.AbstractFuture;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Utilized to retry a task if needed with the policy specified.
 */
final class RetryingFuture extends AbstractFuture implements Runnable
{
    /**
     * Holds the thread currently inside call(), or null between runs. run claims it by
     * compare-and-set and clears it in finally, so a rescheduled run can claim it again.
     */
    private final AtomicReference<Thread> runnerThread;
    private final Callable callable;
    private final RetryExecutor executor;
    private RetryState retryState;

    RetryingFuture(Callable callable, RetryState retryState, RetryExecutor executor)
    {
        this.callable = callable;
        this.retryState = retryState;
        this.executor = executor;
        runnerThread = new AtomicReference<Thread>();
    }

    @Override
    protected final void a()
    {
        // getAndSet takes the thread and empties the slot in one step, so a given run's thread is
        // interrupted at most once.
        Thread thread = runnerThread.getAndSet(null);
        if (thread != null)
        {
            thread.interrupt();
        }
    }

    @Override
    public final void run()
    {
        // Skips the run when the future is already done or another thread holds the slot.
        if (!isDone() && runnerThread.compareAndSet(null, Thread.currentThread()))
        {
            try
            {
                Object callResult = callable.call();
                super.a.set(callResult);
            }
            catch (Throwable callException)
            {
                RetryPolicy retryPolicy = retryState.retryPolicy;
                if (retryPolicy.shouldRetry(getAttemptCount()))
                {
                    // The delay uses the count before next() increments it, so the first retry
                    // waits backoff.getDelayMillis(0).
                    long nextDelay = retryState.backoff.getDelayMillis(getAttemptCount());
                    retryState = retryState.next();
                    executor.schedule(this, nextDelay, TimeUnit.MILLISECONDS);
                }
                else
                {
                    a.setException(callException);
                }
            }
            finally
            {
                runnerThread.getAndSet(null);
            }
        }
    }

    private RetryPolicy getRetryPolicy()
    {
        return retryState.retryPolicy;
    }

    private Backoff getBackoff()
    {
        return retryState.backoff;
    }

    private int getAttemptCount()
    {
        return retryState.attemptCount;
    }
}
