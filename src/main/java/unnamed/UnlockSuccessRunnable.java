/*
 * Passes the battery level and flags captured when the unlock was reported to the activity's
 * battery display on the UI thread, without reading the lock again.
 */
package unnamed;

import se.evvitor.sttmobile.activity.VisitActivity;

final class UnlockSuccessRunnable implements Runnable {
    private int batteryLevel;
    private boolean badBattery;
    private boolean lowBattery;
    private UnlockCallback owner;

    UnlockSuccessRunnable(UnlockCallback owner, int batteryLevel, boolean badBatt, boolean lowBatt) {
        this.owner = owner;
        this.batteryLevel = batteryLevel;
        this.badBattery = badBatt;
        this.lowBattery = lowBatt;
    }

    @Override // java.lang.Runnable
    public final void run() {
        VisitActivity.updateBatteryStatus(this.owner.activity, this.batteryLevel, this.badBattery, this.lowBattery);
    }
}
