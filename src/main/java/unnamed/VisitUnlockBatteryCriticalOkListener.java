package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.VisitActivity;

/**
 * Cancels the dialog and, when the battery flag is set, clears it and may refresh the visit.
 */
public final class VisitUnlockBatteryCriticalOkListener implements DialogInterface.OnClickListener {
    final VisitActivity activity;

    public VisitUnlockBatteryCriticalOkListener(VisitActivity activity) {
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        int i = VisitActivity.getBatteryLevel(this.activity);
        // Only a flag of 1 is reset to 0. A refresh is queued only while a lock result is still
        // pending.
        if (i == 1) {
            VisitActivity.setBatteryLevel(this.activity, 0);
            if (VisitActivity.isLockResultPending(this.activity)) {
                this.activity.runOnUiThread(new VisitBatteryCriticalEndVisitRunnable(this));
            }
        }
    }
}
