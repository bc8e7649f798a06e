package unnamed;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;

final class ShowDialog4Runnable implements Runnable {
    private ScanResultListener2 owner;

    ShowDialog4Runnable(ScanResultListener2 scanResultListener2) {
        this.owner = scanResultListener2;
    }

    /**
     * Shows dialog 4 only while the activity is resumed; otherwise nothing is shown.
     */
    @Override
    public final void run() {
        if (LockAdminVisitActivity.isActivityResumed(this.owner.activity)) {
            this.owner.activity.showDialog(4);
        }
    }
}
