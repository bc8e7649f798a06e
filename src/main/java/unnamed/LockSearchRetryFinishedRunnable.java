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
        // Starts a lock check on the stored lock; with no lock found, only the progress dialog
        // closes.
        if (AlarmActivity.getFoundLock(owner.activity) != null){
            MessageLog.log("loxk is : " + AlarmActivity.getFoundLock(owner.activity).lockAddress
            );
            AlarmActivity.startLockCheck(owner.activity, AlarmActivity.getFoundLock(owner.activity));
        }
    }
}
