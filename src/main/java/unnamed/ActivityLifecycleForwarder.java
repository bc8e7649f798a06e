/*
 * Relays every activity lifecycle callback the Application reports, unchanged and on the calling
 * thread, to a single CallbackTarget. Each override is one call with the same arguments, so the
 * target sees the create, start, resume, pause, stop, save-state and destroy events in the order
 * the platform delivers them.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

final class ActivityLifecycleForwarder implements Application.ActivityLifecycleCallbacks
{
    /**
     * Set once by the constructor and read by every callback, so a null listener makes the first
     * delivered event throw NullPointerException.
     */
    private CallbackTarget listener;
    private ActivityCallbackRegistry activityHost;

    ActivityLifecycleForwarder(ActivityCallbackRegistry activityHost, CallbackTarget listener)
    {
        this.listener = listener;
    }

    @Override
    public final void onActivityDestroyed(Activity activity)
    {
        this.listener.onActivityDestroyed(activity);
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle)
    {
        this.listener.onActivitySaveInstanceState(activity, bundle);
    }

    @Override
    public final void onActivityStopped(Activity activity)
    {
        this.listener.onActivityStopped(activity);
    }

    @Override
    public final void onActivityPaused(Activity activity)
    {
        this.listener.onActivityPaused(activity);
    }

    @Override
    public final void onActivityResumed(Activity activity)
    {
        this.listener.onActivityResumed(activity);
    }

    @Override
    public final void onActivityStarted(Activity activity)
    {
        this.listener.onActivityStarted(activity);
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
        this.listener.onActivityCreated(activity, savedInstanceState);
    }
}
