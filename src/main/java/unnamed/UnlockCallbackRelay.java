package unnamed;

import se.jalrizo.mobile.lock.Lock;

/**
 * Receives the registration result for LockSearchRegisterLockCallback and moves the reaction onto the UI thread.
 */
final class UnlockCallbackRelay implements LockOperationCallback
{

    final LockSearchRegisterLockCallback parent;

    UnlockCallbackRelay(LockSearchRegisterLockCallback unlockcallback2)
    {
        parent = unlockcallback2;
    }

    @Override
    public void onSuccess(Lock lock)
    {
        parent.activity.runOnUiThread(new DismissAndToastRunnable(this));
    }

    @Override
    public void onFailure(Lock lock, int error)
    {
        parent.activity.runOnUiThread(new DismissOwnerDialogRunnable(this));
    }
}
