/*
 * Cancels its dialog, sets the activity's confirmed flag to true and sends the lock event message.
 * It then removes managed dialog 9, so the next showDialog(9) builds that dialog afresh.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;

public final class ConfirmRemoveDialogClickListener implements DialogInterface.OnClickListener {

    private LockAdminVisitActivity activity;

    public ConfirmRemoveDialogClickListener(LockAdminVisitActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        LockAdminVisitActivity.setConfirmed(this.activity, true);
        LockAdminVisitActivity.sendLockEventMessage(this.activity);
        this.activity.removeDialog(9);
    }
}
