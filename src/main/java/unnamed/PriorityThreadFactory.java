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
        this.priority = android.os.Process.THREAD_PRIORITY_BACKGROUND;
    }

    @Override
    public final Thread newThread(Runnable runnable)
    {
        Thread thread = new Thread(runnable);
        thread.setPriority(priority);
        thread.setName("Queue");
        return thread;
    }
}
