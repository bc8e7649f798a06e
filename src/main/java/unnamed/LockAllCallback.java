package unnamed;

import android.app.ProgressDialog;

import java.util.Vector;

import se.evvitor.sttmobile.activity.AlarmLockActivity;
import se.evvitor.sttmobile.data.LockInfo;
import se.jalrizo.mobile.lock.Lock;

/**
 * Search result of AlarmLockActivity's scan for the consumer's locks: closes the progress dialog
 * and locks (or unlocks, UnlockAllCallback) each lock found, one after the other.
 */
public class LockAllCallback implements SearchCallback {
    final AlarmLockActivity activity;
    final ProgressDialog progressDialog;
    private final boolean locking;

    public LockAllCallback(AlarmLockActivity activity, ProgressDialog progressDialog) {
        this(activity, progressDialog, true);
    }

    LockAllCallback(AlarmLockActivity activity, ProgressDialog progressDialog, boolean locking) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.locking = locking;
    }

    @Override
    public final void onLocksFound(final Vector locks) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                progressDialog.dismiss();
                for (int i = 0; locks != null && i < locks.size(); i++) {
                    Lock lock = AlarmLockActivity.setSelectedLock(activity, new Lock((LockInfo) locks.elementAt(i)));
                    if (locking) {
                        AlarmLockActivity.performLock(activity, lock);
                    } else {
                        AlarmLockActivity.performUnlock(activity, lock);
                    }
                }
            }
        });
    }

    @Override
    public final void onSearchCompleted() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                progressDialog.dismiss();
            }
        });
    }
}
