/*
 * Dialog button handler whose click does nothing; the dialog is neither cancelled nor dismissed
 * here.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;

public final class NoOpDialogClickListener implements DialogInterface.OnClickListener {

    private LockAdminVisitActivity activity;

    public NoOpDialogClickListener(LockAdminVisitActivity activity) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
