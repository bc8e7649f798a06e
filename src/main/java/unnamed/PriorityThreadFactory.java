package unnamed;

import java.util.concurrent.ThreadFactory;

/**
 * Creates pool threads that all carry the name "Queue" and one fixed priority.
 */
public final class PriorityThreadFactory implements ThreadFactory
{
    private final int priority;

    public PriorityThreadFactory(int priority)
    {
        this.priority = priority;
    }

    @Override
    public final Thread newThread(final Runnable runnable)
    {
        // The priority is an Android nice value such as THREAD_PRIORITY_BACKGROUND, not a Java one.
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                android.os.Process.setThreadPriority(priority);
                runnable.run();
            }
        });
        thread.setName("Queue");
        return thread;
    }
}
