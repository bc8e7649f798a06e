package unnamed;

/**
 * Adapts a plain Runnable to PriorityRunnable. The factory argument is not kept.
 */
final class RunnableTask extends PriorityRunnable {
    private Runnable task;

    RunnableTask(NamedThreadFactory namedThreadFactory, Runnable runnable) {
        task = runnable;
    }

    @Override
    public final void onRun() {
        task.run();
    }
}
