/*
 * Dialog button handler whose only action is cancelling the dialog it was pressed in.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;

public final class PassiveDialogClickListener implements DialogInterface.OnClickListener {

    private LockAdminVisitActivity activity;

    public PassiveDialogClickListener(LockAdminVisitActivity activity) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
