package unnamed;

import android.app.ProgressDialog;

import se.evvitor.sttmobile.activity.AlarmLockActivity;

/**
 * Search result of AlarmLockActivity's scan for the consumer's locks: LockAllCallback that unlocks
 * each lock found, one after the other.
 */
public final class UnlockAllCallback extends LockAllCallback {
    public UnlockAllCallback(AlarmLockActivity activity, ProgressDialog progressDialog) {
        super(activity, progressDialog, false);
    }
}
