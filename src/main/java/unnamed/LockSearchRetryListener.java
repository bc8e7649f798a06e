/*
 * Collects lock search results for the retry flow. The first found lock becomes the activity's
 * current lock, and LockSearchRetryFinishedRunnable then requests an unlock on the UI thread,
 * while onSearchCompleted posts LockSearchRetryFailedRunnable to close the progress dialog.
 */
package unnamed;

import android.app.ProgressDialog;

import java.util.Vector;

import se.evvitor.sttmobile.activity.AlarmActivity;
import se.evvitor.sttmobile.data.LockInfo;
import se.jalrizo.mobile.lock.Lock;

public final class LockSearchRetryListener implements SearchCallback {
    final AlarmActivity activity;
    final ProgressDialog progressDialog;

    public LockSearchRetryListener(AlarmActivity activity, ProgressDialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void onLocksFound(Vector locks) {
        MessageLog.log("onSearchFinished");
        if (locks != null && locks.size() > 0) {
            MessageLog.log("first element = " + ((LockInfo) locks.firstElement()).address);
        }
        // The current lock is reset before any new one is set, so a null or empty list leaves no
        // lock, and the finished runnable then skips the unlock request.
        AlarmActivity.setCurrentLock(activity, null);

        if (locks != null && locks.size() > 0) {
            AlarmActivity.setCurrentLock(activity, new Lock((LockInfo) locks.firstElement()));
        }

        activity.runOnUiThread(new LockSearchRetryFinishedRunnable(this));
    }

    @Override
    public final void onSearchCompleted() {
        MessageLog.log("onSearchFailed");
        activity.runOnUiThread(new LockSearchRetryFailedRunnable(this));
    }
}
