/*
 * Closes the search progress dialog on the UI thread and, if the search left a current lock on the
 * activity, asks AlarmActivity to request that lock; when none was found, only the dialog closes.
 */
package unnamed;

import se.evvitor.sttmobile.activity.AlarmActivity;

final class LockSearchFinishedRunnable implements Runnable {
    private LockSearchListener owner;

    LockSearchFinishedRunnable(final LockSearchListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.progressDialog.dismiss();
        if (AlarmActivity.getCurrentLock(owner.activity) != null){
            MessageLog.log("loxk is : " + AlarmActivity.getCurrentLock(owner.activity).lockAddress
            );
            AlarmActivity.requestLock(owner.activity, AlarmActivity.getCurrentLock(owner.activity));
        }
    }
}
