/*
 * Runs on the UI thread after a lock operation fails: it closes the owner's progress dialog and
 * builds a fresh alert with the update-lock title, the update instructions and an OK button.
 */
package unnamed;

import se.evvitor.sttmobile.R;

import android.app.AlertDialog;

final class AlertDialogShower implements Runnable {
    private ProgressLockListener owner;

    AlertDialogShower(ProgressLockListener progressLockListener) {
        this.owner = progressLockListener;
    }

    @Override
    public final void run() {
        this.owner.dialog.dismiss();
        new AlertDialog.Builder(this.owner.activity).setTitle(this.owner.activity.getText(R.string.UPDATE_LOCK_TITLE)).setMessage(this.owner.activity.getText(R.string.UPDATE_LOCK_INSTRUCTIONS)).setNeutralButton(this.owner.activity.getText(R.string.GENERICOK), new AlertOkListener(this)).show();
    }
}
