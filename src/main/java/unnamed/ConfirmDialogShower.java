/*
 * On the UI thread, closes the owner's upgrade dialog and shows its confirm dialog, resetting the
 * title, the update instructions and the OK button on the same dialog object each time it runs.
 */
package unnamed;

import se.evvitor.sttmobile.R;

final class ConfirmDialogShower implements Runnable {
    private LockUpdateCallback owner;

    ConfirmDialogShower(LockUpdateCallback lockUpdateCallback) {
        this.owner = lockUpdateCallback;
    }

    @Override
    public final void run() {
        this.owner.upgradeDialog.dismiss();
        this.owner.confirmDialog.setTitle(this.owner.activity.getText(R.string.UPDATE_LOCK_TITLE));
        this.owner.confirmDialog.setMessage(this.owner.activity.getText(R.string.UPDATE_LOCK_INSTRUCTIONS));
        this.owner.confirmDialog.setButton(this.owner.activity.getText(R.string.GENERICOK), new ConfirmDialogOkListener(this));
        this.owner.confirmDialog.show();
    }
}
