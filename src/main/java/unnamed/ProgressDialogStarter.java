/*
 * Prepares the owner's progress dialog as a horizontal, non-cancelable bar with a maximum of 1000,
 * the value at which FirmwareUpgradeListener treats progress as complete, and shows it only on a
 * resumed activity.
 */
package unnamed;

import se.evvitor.sttmobile.R;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;
import android.app.ProgressDialog;

final class ProgressDialogStarter implements Runnable {
    private LockUpdateCallback owner;

    ProgressDialogStarter(LockUpdateCallback lockUpdateCallback) {
        this.owner = lockUpdateCallback;
    }

    @Override
    public final void run() {
        this.owner.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.owner.progressDialog.setTitle(this.owner.activity.getText(R.string.CHANGE_LOCK_PROGRESS_TITLE));
        this.owner.progressDialog.setMessage(this.owner.activity.getText(R.string.RECONFIG_LOCK_PROGRESS_MESSAGE));
        this.owner.progressDialog.setCancelable(false);
        this.owner.progressDialog.setMax(1000);
        // When the activity is not resumed, the dialog is configured but not shown.
        if (LockAdminVisitActivity.isActivityResumed(this.owner.activity)) {
            this.owner.progressDialog.show();
        }
    }
}
