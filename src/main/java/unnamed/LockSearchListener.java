/*
 * Receives lock search results for the alarm screen. The first found lock becomes the activity's
 * current lock, and LockSearchFinishedRunnable is then posted to the UI thread to request it.
 * onSearchCompleted instead posts LockSearchFailedRunnable, which only closes the progress dialog.
 */
package unnamed;

import android.app.ProgressDialog;

import java.util.Vector;

import se.evvitor.sttmobile.activity.AlarmActivity;
import se.evvitor.sttmobile.data.LockInfo;
import se.jalrizo.mobile.lock.Lock;

public final class LockSearchListener implements SearchCallback {
    final AlarmActivity activity;
    final ProgressDialog progressDialog;

    public LockSearchListener(AlarmActivity activity, ProgressDialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void onLocksFound(Vector locks) {
        MessageLog.log("onSearchFinished");
        if (locks != null && locks.size() > 0) {
            MessageLog.log("first element = " + ((LockInfo) locks.firstElement()).address);
        }
        // Clearing first means a null or empty result leaves no lock from an earlier search
        // behind.
        AlarmActivity.setCurrentLock(activity, null);

        if (locks != null && locks.size() > 0) {
            AlarmActivity.setCurrentLock(activity, new Lock((LockInfo) locks.firstElement()));
        }

        activity.runOnUiThread(new LockSearchFinishedRunnable(this));
    }

    @Override
    public final void onSearchCompleted() {
        MessageLog.log("onSearchFailed");
        activity.runOnUiThread(new LockSearchFailedRunnable(this));
    }
}
