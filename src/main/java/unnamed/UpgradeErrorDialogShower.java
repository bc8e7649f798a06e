/*
 * Posted when the upgrade reports a checksum error: closes the wait dialog and reuses the host's
 * error dialog with the change-lock error text and an OK button handled by
 * ChangeLockErrorOkListener.
 */
package unnamed;

import se.evvitor.sttmobile.R;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;

final class UpgradeErrorDialogShower implements Runnable {
    private FirmwareUpgradeListener owner;

    UpgradeErrorDialogShower(FirmwareUpgradeListener firmwareUpgradeListener) {
        this.owner = firmwareUpgradeListener;
    }

    @Override
    public final void run() {
        this.owner.host.waitDialog.dismiss();
        this.owner.host.errorDialog.setTitle(this.owner.host.activity.getText(R.string.CHANGE_LOCK_PROGRESS_TITLE));
        this.owner.host.errorDialog.setMessage(this.owner.host.activity.getText(R.string.CHANGE_LOCK_ERROR));
        this.owner.host.errorDialog.setButton(this.owner.host.activity.getText(R.string.GENERICOK), new ChangeLockErrorOkListener(this));
        // The wait dialog is closed even when the activity is not resumed, and in that case no
        // error dialog appears.
        if (LockAdminVisitActivity.isActivityResumed(this.owner.host.activity)) {
            this.owner.host.errorDialog.show();
        }
    }
}
