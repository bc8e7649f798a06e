package unnamed;

import android.app.ProgressDialog;

import java.util.Vector;

import se.evvitor.sttmobile.activity.AlarmLockActivity;
import se.evvitor.sttmobile.data.LockInfo;
import se.jalrizo.mobile.lock.Lock;

/**
 * Search result of AlarmLockActivity's scan for the consumer's locks: closes the progress dialog
 * and locks each lock found, one after the other.
 */
public final class LockAllCallback implements SearchCallback {
    final AlarmLockActivity activity;
    final ProgressDialog progressDialog;

    public LockAllCallback(AlarmLockActivity activity, ProgressDialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void onLocksFound(final Vector locks) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                progressDialog.dismiss();
                for (int i = 0; locks != null && i < locks.size(); i++) {
                    Lock lock = AlarmLockActivity.setSelectedLock(activity, new Lock((LockInfo) locks.elementAt(i)));
                    AlarmLockActivity.performLock(activity, lock);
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
