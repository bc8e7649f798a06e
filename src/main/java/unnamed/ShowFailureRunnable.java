/*
 * Displays a failed lock command on a resumed activity: it closes any operation progress dialog,
 * shows dialog 3, sets the lock name view to the failure text and hides the left lock icon.
 */
package unnamed;

import se.evvitor.sttmobile.R;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;
import android.view.View;

final class ShowFailureRunnable implements Runnable {
    private LockFailureListener owner;

    ShowFailureRunnable(LockFailureListener lockFailureListener) {
        this.owner = lockFailureListener;
    }

    @Override
    public final void run() {
        if (LockAdminVisitActivity.isActivityResumed(this.owner.activity)) {
            try {
                if (LockAdminVisitActivity.getOperationProgress(this.owner.activity) != null) {
                    LockAdminVisitActivity.getOperationProgress(this.owner.activity).dismiss();
                }
            } catch (Exception e) {
            }
            // The dismiss has its own try block, so a throw there still lets the dialog and the
            // status update run.
            this.owner.activity.showDialog(3);
            LockAdminVisitActivity.setStatusText(this.owner.activity, R.id.lockName, this.owner.activity.getText(R.string.LOCK_COMMAND_FAILURE));
            LockAdminVisitActivity.getLockIconLeft(this.owner.activity).setVisibility(View.INVISIBLE);
        }
    }
}
