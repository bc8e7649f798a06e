/*
 * Receives the outcome of a lock operation started from the alarm screen and turns it into
 * dialogs. On success it vibrates for 600 ms, closes the progress dialog and shows a battery
 * warning if one applies. On failure it reads the low-battery flag and hands it, with the result
 * code, to LockResultRunnable on the UI thread.
 */
package unnamed;

import android.app.ProgressDialog;

import se.evvitor.sttmobile.activity.AlarmActivity;
import se.jalrizo.mobile.lock.Lock;

public final class AlarmLockCheckCallback implements LockOperationCallback {
    final AlarmActivity activity;
    final ProgressDialog progressDialog;

    public AlarmLockCheckCallback(AlarmActivity activity,
                                  ProgressDialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void onSuccess(Lock lock) {
        if (activity.vibrator != null) {
            activity.vibrator.vibrate(600L);
        }

        boolean isBadBattery = lock.isBadBattery();
        boolean isLowBattery = lock.isLowBattery();

        progressDialog.dismiss();

        // Bad battery takes precedence: dialog 11 is shown instead of 10 when both flags are set.
        if (isBadBattery)
            activity.showDialog(11);
        else if (isLowBattery)
            activity.showDialog(10);
    }

    @Override
    public final void onFailure(final Lock lock, final int result) {
        final boolean isLowBattery = lock.isLowBattery();

        activity.runOnUiThread(new LockResultRunnable(this, result, isLowBattery));
    }
}
