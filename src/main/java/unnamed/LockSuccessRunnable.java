/*
 * Runs on the UI thread after a successful lock. It closes the progress dialog, refreshes the
 * battery display and shows a battery warning; when no warning is shown, it goes on to the
 * exception screen and the pending end of the visit.
 */
package unnamed;

import se.evvitor.sttmobile.activity.VisitActivity;

final class LockSuccessRunnable implements Runnable {
    final LockCallback owner;
    private boolean badBattery;
    private int batteryLevel;
    private boolean lowBattery;

    LockSuccessRunnable(LockCallback owner, int batteryLevel, boolean badBatt, boolean lowBatt) {
        this.owner = owner;
        this.batteryLevel = batteryLevel;
        this.badBattery = badBatt;
        this.lowBattery = lowBatt;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The battery refresh and warnings happen only when a dialog was supplied; any exception
        // inside is swallowed and the run continues below.
        if (this.owner.dialog != null) {
            try {
                this.owner.dialog.dismiss();
                VisitActivity.updateBatteryStatus(this.owner.activity, this.batteryLevel, this.badBattery, this.lowBattery);
                boolean testing = VisitActivity.isTestMode(this.owner.activity);
                if (!testing) {
                    if (this.badBattery) {
                        // Setting 1 before the warning returns early and skips the steps below.
                        // VisitUnlockCancelListener later sees this 1, resets it to 0 and performs
                        // the pending end of visit.
                        VisitActivity.setBatteryLevel(this.owner.activity, 1);
                        this.owner.activity.showDialog(19);
                        return;
                    } else if (this.lowBattery) {
                        VisitActivity.setBatteryLevel(this.owner.activity, 1);
                        this.owner.activity.showDialog(18);
                        return;
                    }
                }
            } catch (Exception e) {
            }
        }
        if (this.owner.showException) {
            this.owner.activity.runOnUiThread(new ShowExceptionRunnable(this));
        }
        if (VisitActivity.isLockResultPending(this.owner.activity)) {
            this.owner.activity.runOnUiThread(new LockRefreshRunnable(this));
        }
    }
}
