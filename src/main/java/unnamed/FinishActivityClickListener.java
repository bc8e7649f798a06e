/*
 * Dialog button handler that cancels its dialog and then finishes the owning activity, closing the
 * screen.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;

public final class FinishActivityClickListener implements DialogInterface.OnClickListener {

    private LockAdminVisitActivity activity;

    public FinishActivityClickListener(LockAdminVisitActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog is cancelled before finish is called.
        dialog.cancel();
        this.activity.finish();
    }
}
