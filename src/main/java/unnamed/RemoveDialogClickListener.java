/*
 * Dialog button handler that cancels its dialog and then removes managed dialog 9, so the next
 * showDialog(9) builds it afresh.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;

public final class RemoveDialogClickListener implements DialogInterface.OnClickListener {

    private LockAdminVisitActivity activity;

    public RemoveDialogClickListener(LockAdminVisitActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        this.activity.removeDialog(9);
    }
}
