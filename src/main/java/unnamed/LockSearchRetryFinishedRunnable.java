/*
 * Retry counterpart of LockSearchFinishedRunnable: after closing the progress dialog, it calls
 * AlarmActivity.requestUnlock rather than requestLock on the current lock, and does nothing more
 * when no lock was found.
 */
package unnamed;

import se.evvitor.sttmobile.activity.AlarmActivity;

final class LockSearchRetryFinishedRunnable implements Runnable {
    private LockSearchRetryListener owner;

    LockSearchRetryFinishedRunnable(final LockSearchRetryListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.progressDialog.dismiss();
        if (AlarmActivity.getCurrentLock(owner.activity) != null){
            MessageLog.log("loxk is : " + AlarmActivity.getCurrentLock(owner.activity).lockAddress
            );
            AlarmActivity.requestUnlock(owner.activity, AlarmActivity.getCurrentLock(owner.activity));
        }
    }
}
