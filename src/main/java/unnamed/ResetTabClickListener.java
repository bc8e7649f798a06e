/*
 * Dialog button handler that cancels its dialog and switches the activity's tab host back to its
 * first tab, at index 0.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;

public final class ResetTabClickListener implements DialogInterface.OnClickListener {

    private LockAdminVisitActivity activity;

    public ResetTabClickListener(LockAdminVisitActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        this.activity.getTabHost().setCurrentTab(0);
    }
}
