/*
 * Handles the result of a lock status operation on the alarm screen. On success it plays the
 * LockInfo vibration pattern, closes the progress dialog and shows a battery warning if needed. On
 * failure it captures both battery flags and passes them, with the result code, to
 * LockStatusRunnable on the UI thread.
 */
package unnamed;

import android.app.ProgressDialog;

import se.evvitor.sttmobile.activity.AlarmActivity;
import se.evvitor.sttmobile.data.LockInfo;
import se.jalrizo.mobile.lock.Lock;

public final class AlarmLockStatusCallback implements LockOperationCallback {
    final AlarmActivity activity;
    final ProgressDialog progressDialog;

    public AlarmLockStatusCallback(AlarmActivity activity, ProgressDialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void onSuccess(Lock lock) {
        if (activity.vibrator != null) {
            // A repeat index of -1 plays the pattern a single time.
            activity.vibrator.vibrate(LockInfo.VIBRATE_PATTERN, -1);
        }

        boolean isBadBattery = lock.isBadBattery();
        boolean isLowBattery = lock.isLowBattery();

        progressDialog.dismiss();

        if (isBadBattery)
            activity.showDialog(11);
        else if (isLowBattery)
            activity.showDialog(10);
    }

    @Override
    public final void onFailure(Lock lock, final int result) {
        boolean isBadBattery = lock.isBadBattery();
        boolean isLowBattery = lock.isLowBattery();

        activity.runOnUiThread(new LockStatusRunnable(this, isBadBattery, isLowBattery,
                result));
    }
}
