/*
 * Callback for registering a lock: success closes the operation progress dialog, records the
 * installation for the current visit's consumer and toasts success; failure closes the dialog and
 * toasts failure.
 */
package unnamed;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;
import se.jalrizo.mobile.lock.Lock;

public final class LockConfigListener implements LockOperationCallback {
    final LockAdminVisitActivity activity;

    public LockConfigListener(LockAdminVisitActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Lock lock) {
        if (LockAdminVisitActivity.isActivityResumed(this.activity)) {
            LockAdminVisitActivity.getOperationProgress(this.activity).dismiss();
        }
        LockAdminVisitActivity.registerLockInstallation(this.activity, lock, this.activity.getApp().currentVisit.consumer);
        this.activity.runOnUiThread(new SuccessToastRunnable(this));
    }

    @Override
    public final void onFailure(Lock lock, int i) {
        // Unlike onSuccess, this dismisses without checking that the activity is resumed.
        LockAdminVisitActivity.getOperationProgress(this.activity).dismiss();
        this.activity.runOnUiThread(new FailureToastRunnable(this));
    }
}
