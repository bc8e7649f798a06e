/*
 * Runs on the UI thread after a failed lock operation. It closes the progress dialog and refreshes
 * the battery display, then either writes a test-log line or shows error dialogs chosen by the
 * error code.
 */
package unnamed;

import se.evvitor.sttmobile.activity.VisitActivity;
import se.jalrizo.mobile.lock.Lock;

final class LockFailRunnable implements Runnable {
    private int errorCode;
    private boolean lowBattery;
    private boolean badBattery;
    private Lock lock;
    private LockCallback owner;

    LockFailRunnable(LockCallback owner, Lock lock, boolean badBatt, boolean lowBatt, int error) {
        this.owner = owner;
        this.lock = lock;
        this.badBattery = badBatt;
        this.lowBattery = lowBatt;
        this.errorCode = error;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.owner.dialog != null) {
            try {
                this.owner.dialog.dismiss();
            } catch (Exception e) {
            }
        }
        // The level is read again from the lock here, not captured when the failure was reported.
        VisitActivity.updateBatteryStatus(this.owner.activity, this.lock.lastBatteryStatus(), this.badBattery, this.lowBattery);
        boolean testing = VisitActivity.isTestMode(this.owner.activity);
        if (testing) {
            String currTime = AppIcon.formatTime(AppIcon.now());
            String batteryText = "BatteryLevel: " + this.lock.lastBatteryStatus();
            String badBatteryText = "badBattery: " + this.badBattery;
            String lowBatteryText = "lowBattery: " + this.lowBattery;
            String logLine = String.valueOf(currTime) + ": Lock: FAILED " + batteryText + badBatteryText + lowBatteryText + "\n";
            VisitActivity.appendTestLog(this.owner.activity, logLine);
            // In test mode no dialogs are shown; the log line is the only report.
            return;
        }
        try {
            // Code 7 shows dialog 19 alone and skips the low-battery dialog. Code 70 maps to
            // dialog 22, 71 to 20 and any other code to 21, each followed by dialog 18 when the
            // battery was low. So code 70 with a low battery shows 22 then 18.
            if (this.errorCode == 7) {
                this.owner.activity.showDialog(19);
            } else {
                if (this.errorCode == 70) {
                    this.owner.activity.showDialog(22);
                } else if (this.errorCode == 71) {
                    this.owner.activity.showDialog(20);
                } else {
                    this.owner.activity.showDialog(21);
                }
                if (this.lowBattery) {
                    this.owner.activity.showDialog(18);
                }
            }
        } catch (Exception e2) {
        }
    }
}
