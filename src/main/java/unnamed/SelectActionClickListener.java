/*
 * Dialog button handler that, when a current lock exists, runs the action recorded in the
 * activity's pending status.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;

public final class SelectActionClickListener implements DialogInterface.OnClickListener {

    private LockAdminVisitActivity activity;

    public SelectActionClickListener(LockAdminVisitActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        if (LockAdminVisitActivity.getCurrentLock() != null) {
            // Status 1 locks, 2 unlocks and 3 saves settings. Any other value, or no current lock,
            // leaves the click doing nothing beyond cancelling the dialog.
            switch (LockAdminVisitActivity.getPendingConfigStatus(this.activity)) {
                case 1:
                    LockAdminVisitActivity.performLock(this.activity);
                    break;
                case 2:
                    LockAdminVisitActivity.performUnlock(this.activity);
                    break;
                case 3:
                    LockAdminVisitActivity.saveSettings(this.activity);
                    break;
            }
        }
    }
}
