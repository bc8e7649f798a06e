/*
 * Creates single-threaded executors on a named thread factory and ties each one to a JVM shutdown
 * hook. Every public builder works in the same order: it makes a thread factory with a fresh
 * counter, builds the executor on it, registers an ExecutorShutdownHook with a two-second limit,
 * and returns the executor. The caller owns the executor while the program runs, and the hook acts
 * only at JVM shutdown.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public final class ExecutorFactory {
    private static final long SHUTDOWN_TIMEOUT_SECONDS = 2L;

    private ExecutorFactory() {
    }

    public static ExecutorService newNamedSingleThreadExecutor(String name) {
        ThreadFactory threadFactory = createNamedThreadFactory(name);
        ExecutorService executor = Executors.newSingleThreadExecutor(threadFactory);
        registerShutdownHook(name, executor);
        return executor;
    }

    private static RetryExecutor newBoundedExecutor(String name, int maxQueueSize, RetryPolicy retryPolicy, Backoff backoff) {
        ThreadFactory threadFactory = createNamedThreadFactory(name);
        RetryExecutor executor = new RetryExecutor(maxQueueSize, threadFactory, retryPolicy, backoff);
        registerShutdownHook(name, executor);
        return executor;
    }

    public static ScheduledExecutorService newNamedScheduledExecutor(String name) {
        ThreadFactory threadFactory = createNamedThreadFactory(name);
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(threadFactory);
        registerShutdownHook(name, executor);
        return executor;
    }

    /**
     * Each call makes its own counter starting at 1, so two factories built with the same name do
     * not share a sequence.
     */
    public static final ThreadFactory createNamedThreadFactory(String name) {
        AtomicLong count = new AtomicLong(1L);
        return new NamedThreadFactory(name, count);
    }

    private static final void registerShutdownHook(String name, ExecutorService executorService) {
        registerShutdownHook(name, executorService, 2L, TimeUnit.SECONDS);
    }

    /**
     * Each call adds one more hook thread. At shutdown the JVM starts all hooks together in no set
     * order, and adding a hook after shutdown has begun throws IllegalStateException.
     */
    public static final void registerShutdownHook(String name, ExecutorService executorService, long timeout, TimeUnit timeUnit) {
        ExecutorShutdownHook shutdownHook = new ExecutorShutdownHook(name, executorService, timeout, timeUnit);
        Thread thread = new Thread(shutdownHook, "Crashlytics Shutdown Hook for " + name);
        Runtime.getRuntime().addShutdownHook(thread);
    }
}
