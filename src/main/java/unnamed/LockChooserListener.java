package unnamed;

import se.evvitor.sttmobile.activity.AlarmLockActivity;
import se.evvitor.sttmobile.activity.LockUserInfo;
import se.jalrizo.mobile.lock.Lock;

/**
 * Runs the pending operation of AlarmLockActivity (10 lock, 11 unlock) on the lock chosen in the
 * lock chooser.
 */
public final class LockChooserListener implements LockUserSelectListener {
    private AlarmLockActivity activity;

    private LockChooserListener(AlarmLockActivity activity) {
        this.activity = activity;
    }

    public LockChooserListener(AlarmLockActivity activity, byte unused) {
        this(activity);
    }

    @Override
    public final void onUserSelected(LockUserInfo lockUserInfo) {
        Lock lock = AlarmLockActivity.setSelectedLock(activity, new Lock(lockUserInfo.lockInfo));
        if (activity.pendingAction == 10) {
            AlarmLockActivity.performLock(activity, lock);
        } else if (activity.pendingAction == 11) {
            AlarmLockActivity.performUnlock(activity, lock);
        }
    }
}
