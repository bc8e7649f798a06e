/*
 * Once upgrade progress reaches 1000, shows the host's wait dialog; UpgradeErrorDialogShower or
 * UpgradeRejectDialogShower later dismisses it.
 */
package unnamed;

import se.evvitor.sttmobile.R;

final class UpgradeDoneDialogShower implements Runnable {
    private FirmwareUpgradeListener owner;

    UpgradeDoneDialogShower(FirmwareUpgradeListener firmwareUpgradeListener) {
        this.owner = firmwareUpgradeListener;
    }

    @Override
    public final void run() {
        this.owner.host.waitDialog.setTitle(this.owner.host.activity.getText(R.string.CHANGE_LOCK_PROGRESS_TITLE));
        this.owner.host.waitDialog.setMessage(this.owner.host.activity.getText(R.string.UPGRADE_LOCK_PROGRESS_MESSAGE_WAIT));
        // Non-cancelable, so the back key cannot close it while the lock finishes.
        this.owner.host.waitDialog.setCancelable(false);
        this.owner.host.waitDialog.show();
    }
}
