package unnamed;

import se.evvitor.sttmobile.R;

import android.app.ProgressDialog;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;

public final class LockAdminSaveSettingsProgressRunnable implements Runnable {
    private LockAdminVisitActivity activity;

    public LockAdminSaveSettingsProgressRunnable(LockAdminVisitActivity activity) {
        this.activity = activity;
    }

    /**
     * An indeterminate progress dialog, stored in the activity so the lock callbacks can dismiss
     * it. It is not created while the activity is paused.
     */
    @Override
    public final void run() {
        if (LockAdminVisitActivity.isActivityResumed(this.activity)) {
            LockAdminVisitActivity.setOperationProgress(this.activity, ProgressDialog.show(this.activity, "", this.activity.getText(R.string.UNLOCK_WAITING_TO_UNLOCK), true));
        }
    }
}
