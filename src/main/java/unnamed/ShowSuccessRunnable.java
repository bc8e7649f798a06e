/*
 * Closes waitDialog and shows the success message in resultDialog with an OK button. Unlike
 * ShowResultRunnable it neither checks whether waitDialog is showing nor catches exceptions, so
 * one thrown by dismiss propagates before the message is set.
 */
package unnamed;

import se.evvitor.sttmobile.R;

final class ShowSuccessRunnable implements Runnable {

    private FirmwareUpgrader owner;

    ShowSuccessRunnable(FirmwareUpgrader firmwareUpgrader) {
        this.owner = firmwareUpgrader;
    }

    @Override
    public void run() {
        owner.waitDialog.dismiss();

        owner.resultDialog.setTitle(owner.activity.getText(R.string.txt_info));
        owner.resultDialog.setMessage(owner.activity
                .getText(R.string.firmware_successfully_upgraded));

        owner.resultDialog.setButton(owner.activity.getText(R.string.txt_ok),
                new SuccessClickListener(this));
        owner.resultDialog.show();
    }
}
