package unnamed;

import android.app.ProgressDialog;

import se.evvitor.sttmobile.activity.LockSearchActivity;
import se.evvitor.sttmobile.data.ServiceConsumer;
import se.jalrizo.mobile.lock.Lock;

/**
 * Result handler for a lock operation. On success the reported configuration is copied into the
 * held lock, which is then registered for the consumer.
 */
public final class LockSearchRegisterLockCallback implements LockOperationCallback
{
    private ServiceConsumer consumer;

    private Lock lock;

    final LockSearchActivity activity;

    final ProgressDialog progressDialog;

    public LockSearchRegisterLockCallback(LockSearchActivity activity, Lock lock, ServiceConsumer consumer, ProgressDialog progressDialog)
    {
        this.activity = activity;
        this.lock = lock;
        this.consumer = consumer;
        this.progressDialog = progressDialog;
    }

    /**
     * Registers/stores lock information to TES.
     *
     * @param lock The lock object.
     */
    @Override
    public void onSuccess(Lock lock)
    {
        // The configuration is copied before registering so the registration includes it.
        this.lock.setLockConfiguration(lock.lockConfiguration());
        // The registration outcome arrives later through UnlockCallbackRelay.
        this.lock.registerLockInTes(consumer, activity.getApp(), new UnlockCallbackRelay(this));
        activity.runOnUiThread(new DismissDialogRunnable(this));
    }


    /**
     * Called when the lock operation failed; reports it on the UI thread.
     *
     * @param lock  The Lock object.
     * @param error The error code.
     */
    @Override
    public void onFailure(Lock lock, int error)
    {
        activity.runOnUiThread(new DismissDialogToastRunnable(this));
    }
}
