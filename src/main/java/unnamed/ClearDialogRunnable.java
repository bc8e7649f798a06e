/*
 * On a resumed activity, closes dialog 7 and removes it, so Android builds it anew the next time
 * it is shown; any exception, such as dismissing a dialog never shown, is ignored.
 */
package unnamed;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;

final class ClearDialogRunnable implements Runnable {
    private LockAdminScanResultListener owner;

    ClearDialogRunnable(LockAdminScanResultListener scanResultListener) {
        this.owner = scanResultListener;
    }

    @Override
    public final void run() {
        if (LockAdminVisitActivity.isActivityResumed(this.owner.activity)) {
            try {
                this.owner.activity.dismissDialog(7);
                this.owner.activity.removeDialog(7);
            } catch (Exception e) {
            }
        }
    }
}
