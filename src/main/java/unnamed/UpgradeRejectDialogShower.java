/*
 * Posted from FirmwareUpgradeListener.onSuccess: closes the wait dialog and shows the host's error
 * dialog object, this time filled with the change-lock success text and an OK button that does
 * nothing.
 */
package unnamed;

import se.evvitor.sttmobile.R;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;

final class UpgradeRejectDialogShower implements Runnable {
    private FirmwareUpgradeListener owner;

    UpgradeRejectDialogShower(FirmwareUpgradeListener firmwareUpgradeListener) {
        this.owner = firmwareUpgradeListener;
    }

    @Override
    public final void run() {
        this.owner.host.waitDialog.dismiss();
        // Title, message and button are reset on each run because the same dialog object also
        // carries the error text from UpgradeErrorDialogShower.
        this.owner.host.errorDialog.setTitle(this.owner.host.activity.getText(R.string.CHANGE_LOCK_PROGRESS_TITLE));
        this.owner.host.errorDialog.setMessage(this.owner.host.activity.getText(R.string.CHANGE_LOCK_SUCCESS));
        this.owner.host.errorDialog.setButton(this.owner.host.activity.getText(R.string.GENERICOK), new RejectDialogOkListener(this));
        if (LockAdminVisitActivity.isActivityResumed(this.owner.host.activity)) {
            this.owner.host.errorDialog.show();
        }
    }
}
