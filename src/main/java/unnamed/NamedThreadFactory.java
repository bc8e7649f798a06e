/*
 * Thread factory that wraps each task in RunnableTask and names threads as the prefix plus a
 * counter. The AtomicLong can be shared, and getAndIncrement keeps names such as w-0 and w-1
 * unique across all factories that share it.
 */
package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

public final class NamedThreadFactory implements ThreadFactory {
    private String namePrefix;
    private AtomicLong threadCounter;

    public NamedThreadFactory(String prefix, AtomicLong threadCounter) {
        this.namePrefix = prefix;
        this.threadCounter = threadCounter;
    }

    @Override
    public final Thread newThread(Runnable r) {
        Thread t = Executors.defaultThreadFactory().newThread(new RunnableTask(this, r));
        t.setName(namePrefix + threadCounter.getAndIncrement());
        return t;
    }
}
