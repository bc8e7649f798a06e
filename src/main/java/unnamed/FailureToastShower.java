/*
 * Posted by LockFailureListener when a lock operation fails: closes the operation progress dialog
 * when one exists and shows a long failure toast.
 */
package unnamed;

import se.evvitor.sttmobile.R;

import android.widget.Toast;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;

final class FailureToastShower implements Runnable {
    private LockFailureListener owner;

    FailureToastShower(LockFailureListener lockFailureListener) {
        this.owner = lockFailureListener;
    }

    @Override
    public final void run() {
        // A BLE lock's registration runs without the progress dialog, so it may be null.
        try {
            if (LockAdminVisitActivity.getOperationProgress(this.owner.activity) != null) {
                LockAdminVisitActivity.getOperationProgress(this.owner.activity).dismiss();
            }
            // Both calls share one try block with an empty catch, so a throw from the dismiss
            // above also skips this toast.
            Toast.makeText(this.owner.activity.getApplicationContext(), R.string.UNLOCK_LOCK_NO_PROBLEM_FAILURE, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
        }
    }
}
