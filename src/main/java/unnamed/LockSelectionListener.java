/*
 * Receives the lock chosen in the lock user list, makes its consumer the selected one, and runs
 * the lock request that matches the activity's current lock action code.
 */
package unnamed;

import se.evvitor.sttmobile.activity.LockHomeActivity;
import se.evvitor.sttmobile.activity.LockUserInfo;
import se.jalrizo.mobile.lock.Lock;

/**
 * Lås-listans listener
 */
public final class LockSelectionListener implements LockUserSelectListener
{
    private LockHomeActivity activity;
    
    private LockSelectionListener(LockHomeActivity activity)
    {
        this.activity = activity;
    }
    
    /**
     * The byte argument is ignored; it only leads to the private constructor.
     */
    LockSelectionListener(LockHomeActivity activity, byte unused)
    {
        this(activity);
    }
    
    public final void onUserSelected(LockUserInfo lockUserInfo)
    {
        // The selection changes first; the code-12 branch below reads it back to set lockType.
        LockHomeActivity.setSelectedConsumer(this.activity, lockUserInfo.consumer);
        // Codes 11, 10 and 12 lead to requestUnlock, requestLock and requestUnlockLockInfo; any
        // other code leaves only the selection change.
        if (LockHomeActivity.getLockAction(this.activity) == 11)
            LockHomeActivity.requestUnlock(this.activity, new Lock(lockUserInfo.lockInfo));
        else if (LockHomeActivity.getLockAction(this.activity) == 10)
            LockHomeActivity.requestLock(this.activity, new Lock(lockUserInfo.lockInfo));
        else if (LockHomeActivity.getLockAction(this.activity) == 12)
        {
            // lockType 2 is also the value LogEntryAdapter checks to show an address instead of a
            // name.
            LockHomeActivity.getSelectedConsumer(this.activity).lockType = 2;
            LockHomeActivity.requestUnlockLockInfo(this.activity, lockUserInfo.lockInfo);
        }
    }
}
