/*
 * Fills and shows FirmwareUpgrader's waitDialog with an info title and the firmware-overwriting
 * message; setCancelable(false) keeps the back key from closing it.
 */
package unnamed;

import se.evvitor.sttmobile.R;

final class ShowProgressRunnable implements Runnable {

    private FirmwareUpgrader owner;

    ShowProgressRunnable(FirmwareUpgrader firmwareUpgrader) {
        this.owner = firmwareUpgrader;
    }

    @Override
    public void run() {
        owner.waitDialog.setTitle(owner.activity.getText(R.string.txt_info));
        owner.waitDialog.setMessage(owner.activity
                .getText(R.string.overwriting_old_firmware_version_please_wait));
        owner.waitDialog.setCancelable(false);
        owner.waitDialog.show();
    }
}
