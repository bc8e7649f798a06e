/*
 * Shows the firmware failure message in resultDialog with an OK button, first closing waitDialog
 * if it is open. Any exception from these dialog calls is swallowed, and the failure message is
 * then not shown.
 */
package unnamed;

import se.evvitor.sttmobile.R;

final class ShowResultRunnable implements Runnable {

    private FirmwareUpgrader owner;

    ShowResultRunnable(FirmwareUpgrader firmwareUpgrader) {
        this.owner = firmwareUpgrader;
    }

    @Override
    public void run() {
        try {
            if (owner.waitDialog != null && owner.waitDialog.isShowing()) {
                owner.waitDialog.dismiss();
            }
            owner.resultDialog.setTitle(owner.activity.getText(R.string.txt_info));
            owner.resultDialog
                    .setMessage(owner.activity.getText(R.string.firmware_upgrade_failed_please_try_again));

            owner.resultDialog.setButton(owner.activity.getText(R.string.txt_ok),
                    new ResultClickListener(this));
            owner.resultDialog.show();
        } catch (final Exception e) {
        }
    }
}
