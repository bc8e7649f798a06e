/*
 * Starts fetching a new installed key from the current lock for the visit's consumer, first
 * showing dialog 15 and arming a 20-second timeout.
 */
package unnamed;

import android.view.View;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;

public final class GetNewKeyClickListener implements View.OnClickListener {
    private LockAdminVisitActivity activity;

    public GetNewKeyClickListener(LockAdminVisitActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.showDialog(15);
        // Message 4 is delivered after 20000 ms unless NewKeyListener.onSuccess removes it; it is
        // queued before the request starts, so a success always has a queued message to remove.
        LockAdminVisitActivity.getActionHandler(this.activity).sendMessageDelayed(LockAdminVisitActivity.getActionHandler(this.activity).obtainMessage(4), 20000);
        LockAdminVisitActivity lockAdminVisitActivity = this.activity;
        LockAdminVisitActivity.getCurrentLock().getnewInstalledKey(LockAdminVisitActivity.getVisit(this.activity).consumer, lockAdminVisitActivity.getApp(), new NewKeyListener(lockAdminVisitActivity), this.activity.getApplicationContext());
    }
}
