/*
 * On a resumed activity, replaces dialog 7 with dialog 4; dismissDialog throws if dialog 7 was
 * never shown, and nothing here catches it.
 */
package unnamed;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;

final class ResetDialogRunnable implements Runnable {
    private LockAdminScanResultListener owner;

    ResetDialogRunnable(LockAdminScanResultListener scanResultListener) {
        this.owner = scanResultListener;
    }

    @Override
    public final void run() {
        if (LockAdminVisitActivity.isActivityResumed(this.owner.activity)) {
            this.owner.activity.dismissDialog(7);
            this.owner.activity.showDialog(4);
        }
    }
}
