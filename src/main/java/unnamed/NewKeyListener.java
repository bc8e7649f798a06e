/*
 * Callback for the new-key request from GetNewKeyClickListener: both outcomes close the
 * configuration progress dialog when it is showing and post a result task to the UI thread.
 */
package unnamed;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;
import se.jalrizo.mobile.lock.Lock;

public final class NewKeyListener implements LockOperationCallback {
    final LockAdminVisitActivity activity;

    public NewKeyListener(LockAdminVisitActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Lock lock) {
        LockAdminVisitActivity lockAdminVisitActivity = this.activity;
        LockAdminVisitActivity.setKeyUpdated(lockAdminVisitActivity, true);
        // Removes the 20-second message 4 queued by GetNewKeyClickListener, so the timeout does
        // not follow a success.
        LockAdminVisitActivity.getActionHandler(this.activity).removeMessages(4);
        try {
            // Exceptions from the dismiss or the post are ignored, and a throw from the dismiss
            // also skips posting ShowLockStatusTask.
            if (LockAdminVisitActivity.getConfigProgress(this.activity) != null && LockAdminVisitActivity.getConfigProgress(this.activity).isShowing()) {
                LockAdminVisitActivity.getConfigProgress(this.activity).dismiss();
            }
            this.activity.runOnUiThread(new ShowLockStatusTask(this, lock));
        } catch (Exception e) {
        }
    }

    @Override
    public final void onFailure(Lock lock, int i) {
        try {
            if (LockAdminVisitActivity.getConfigProgress(this.activity) != null && LockAdminVisitActivity.getConfigProgress(this.activity).isShowing()) {
                LockAdminVisitActivity.getConfigProgress(this.activity).dismiss();
            }
            this.activity.runOnUiThread(new ShowErrorDialogTask(this));
        } catch (Exception e) {
        }
    }
}
