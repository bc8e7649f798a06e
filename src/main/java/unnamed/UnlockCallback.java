/*
 * Handles the outcome of an unlock operation. On success it vibrates, records the battery level,
 * marks the visit unlocked, closes the progress dialog, and queues a battery-display update plus a
 * follow-up that starts the visit. On failure it clears the activity's lock-operation flag,
 * records the level and queues UnlockFailRunnable.
 */
package unnamed;

import android.app.ProgressDialog;

import se.evvitor.sttmobile.activity.VisitActivity;
import se.jalrizo.mobile.lock.Lock;

public final class UnlockCallback implements LockOperationCallback {
    final VisitActivity activity;
    final ProgressDialog dialog;

    public UnlockCallback(VisitActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override // unnamed.LockOperationCallback
    public final void onSuccess(Lock lock) {
        if (this.activity.vibrator != null) {
            // A single 600 ms vibration, unlike the patterned one used after locking.
            this.activity.vibrator.vibrate(600L);
        }
        int batteryLevel = lock.lastBatteryStatus();
        VisitActivity.getVisit(this.activity).visitLockBatteryLevel = batteryLevel;
        boolean badBatt = lock.isBadBattery();
        boolean lowBatt = lock.isLowBattery();
        if (VisitActivity.isTestMode(this.activity)) {
            String currTime = AppIcon.formatTime(AppIcon.now());
            String batteryText = "BatteryLevel: " + batteryLevel;
            String badBatteryText = "badBattery: " + badBatt;
            String lowBatteryText = "lowBattery: " + lowBatt;
            String logLine = String.valueOf(currTime) + ": UNlock:  " + batteryText + badBatteryText + lowBatteryText + "\n";
            VisitActivity.appendTestLog(this.activity, logLine);
        }
        // Queued before the unlocked state is set; it only carries values already captured, so it
        // does not depend on that state.
        this.activity.runOnUiThread(new UnlockSuccessRunnable(this, batteryLevel, badBatt, lowBatt));
        VisitActivity.getVisit(this.activity).setLocked(false);
        if (VisitActivity.getSelectedLockInfo(this.activity) != null) {
            VisitActivity.getSelectedLockInfo(this.activity).batteryStatus = String.valueOf(lock.lastBatteryStatus());
        }
        if (this.dialog != null) {
            try {
                // The dialog is dismissed here on the callback thread, so UnlockSuccessRunnable
                // and UnlockPostRunnable never touch it.
                this.dialog.dismiss();
            } catch (Exception e) {
            }
        }
        this.activity.runOnUiThread(new UnlockPostRunnable(this, badBatt, lowBatt));
    }

    @Override // unnamed.LockOperationCallback
    public final void onFailure(Lock lock, int error) {
        // Only the failure path clears this flag.
        VisitActivity.setLockOperationActive(this.activity, false);
        boolean badBatt = lock.isBadBattery();
        boolean lowBatt = lock.isLowBattery();
        VisitActivity.getVisit(this.activity).visitLockBatteryLevel = lock.lastBatteryStatus();
        this.activity.runOnUiThread(new UnlockFailRunnable(this, lock, badBatt, lowBatt, error));
    }
}
