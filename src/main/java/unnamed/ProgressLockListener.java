/*
 * Callback for a lock operation with a progress dialog: success vibrates when a vibrator exists
 * and closes the dialog, while failure posts AlertDialogShower, which closes it and shows update
 * instructions.
 */
package unnamed;

import android.app.ProgressDialog;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;
import se.evvitor.sttmobile.data.LockInfo;
import se.jalrizo.mobile.lock.Lock;

public final class ProgressLockListener implements LockOperationCallback {
    final LockAdminVisitActivity activity;
    final ProgressDialog dialog;

    public ProgressLockListener(LockAdminVisitActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onSuccess(Lock lock) {
        if (LockAdminVisitActivity.getVibrator(this.activity) != null) {
            // A repeat index of -1 plays the pattern once without looping.
            LockAdminVisitActivity.getVibrator(this.activity).vibrate(LockInfo.VIBRATE_PATTERN, -1);
        }
        this.dialog.dismiss();
    }

    @Override
    public final void onFailure(Lock lock, int i) {
        this.activity.runOnUiThread(new AlertDialogShower(this));
    }
}
