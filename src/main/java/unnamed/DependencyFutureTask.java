/*
 * Runs a Callable or Runnable as a FutureTask while answering all dependency, priority and
 * completion queries through one Dependable chosen at construction. PriorityThreadPool creates
 * these in newTaskFor and, after each run, calls setFinished and setError, which land on that same
 * delegate.
 */
package unnamed;

import io.fabric.sdk.android.services.concurrency.Priority;

import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * FutureTask that implements the DependencyTask interface and forwards its calls to a delegate.
 * The wrapped Callable or Runnable is used as the delegate when it is a proper delegate;
 * otherwise a new {@link DependencyDelegate} is created. This allows both Callable and Runnable
 * implementations to take advantage of dependency management.
 */
@SuppressWarnings({"unchecked"})
public class DependencyFutureTask extends FutureTask
                                  implements DependencyTask, Dependable, PriorityComparable, FinishableTask
{
    // Fixed by either constructor. It is the wrapped task itself when
    // DependencyDelegate.isProperDelegate accepts it, otherwise a fresh DependencyDelegate, so
    // dependency state lives with the task that declared it.
    private Object delegate;

    @Override
    public void addDependency(Object another)
    {
        // A dependency that is not a FinishableTask fails here with ClassCastException before the
        // delegate is touched.
        FinishableTask task = (FinishableTask) another;
        getDelegate().addDependency(task);
    }

    public DependencyFutureTask(Callable callable)
    {
        super(callable);
        delegate = asDelegate(callable);
    }

    public DependencyFutureTask(Runnable runnable, Object result)
    {
        super(runnable, result);
        delegate = asDelegate(runnable);
    }

    @Override
    public int compareTo(Object another)
    {
        // These casts assume the delegate also implements PriorityComparable, and FinishableTask
        // for the methods below. A delegate that doesn't throws ClassCastException at the first
        // such call.
        return ((PriorityComparable) getDelegate()).compareTo(another);
    }

    private void addDependency(FinishableTask another)
    {
        getDelegate().addDependency(another);
    }

    @Override
    public boolean areDependenciesMet()
    {
        return getDelegate().areDependenciesMet();
    }

    @Override
    public Collection getDependencies()
    {
        return getDelegate().getDependencies();
    }

    @Override
    public Priority getPriority()
    {
        return ((PriorityComparable) getDelegate()).getPriority();
    }

    @Override
    public void setFinished(boolean finished)
    {
        ((FinishableTask) getDelegate()).setFinished(finished);
    }

    @Override
    public boolean isFinished()
    {
        return ((FinishableTask) getDelegate()).isFinished();
    }

    @Override
    public void setError(Throwable throwable)
    {
        ((FinishableTask) getDelegate()).setError(throwable);
    }

    @Override
    public Throwable getError()
    {
        return ((FinishableTask) getDelegate()).getError();
    }

    @Override
    public Dependable getDelegate()
    {
        return (Dependable) this.delegate;
    }

    private static Dependable asDelegate(Object object)
    {
        Dependable dependable;

        if (DependencyDelegate.isProperDelegate(object))
        {
            dependable = (Dependable) object;
        }
        else
        {
            dependable = new DependencyDelegate();
        }

        return dependable;
    }
}
