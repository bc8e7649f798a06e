/*
 * Shows dialog 4 on the UI thread only while the activity is resumed; otherwise the request is
 * dropped rather than deferred.
 */
package unnamed;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;

final class ShowDialog4Runnable implements Runnable {
    private LockAdminScanResultListener owner;

    ShowDialog4Runnable(LockAdminScanResultListener scanResultListener) {
        this.owner = scanResultListener;
    }

    @Override
    public final void run() {
        if (LockAdminVisitActivity.isActivityResumed(this.owner.activity)) {
            this.owner.activity.showDialog(4);
        }
    }
}
