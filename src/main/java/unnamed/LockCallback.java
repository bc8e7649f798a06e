/*
 * Handles the outcome of a lock operation. On success it vibrates, records the lock's battery
 * level on the visit and on the selected lock info, marks the visit locked, and hands the warning
 * and follow-up work to LockSuccessRunnable on the UI thread. On failure it records the battery
 * level and hands off to LockFailRunnable. Both runnables read the activity, dialog and flag kept
 * here.
 */
package unnamed;

import android.app.ProgressDialog;

import se.evvitor.sttmobile.activity.VisitActivity;
import se.evvitor.sttmobile.data.LockInfo;
import se.jalrizo.mobile.lock.Lock;

public final class LockCallback implements LockOperationCallback {
    final VisitActivity activity;
    final ProgressDialog dialog;
    final boolean showException;

    public LockCallback(VisitActivity activity, ProgressDialog dialog, boolean showException) {
        this.activity = activity;
        this.dialog = dialog;
        this.showException = showException;
    }

    @Override // unnamed.LockOperationCallback
    public final void onSuccess(Lock lock) {
        if (this.activity.vibrator != null) {
            // A repeat index of -1 plays the pattern once without looping.
            this.activity.vibrator.vibrate(LockInfo.VIBRATE_PATTERN, -1);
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
            // The segments are joined without separators, so level 42 with both flags false gives
            // "<time>: Lock:  BatteryLevel: 42badBattery: falselowBattery: false".
            String logLine = String.valueOf(currTime) + ": Lock:  " + batteryText + badBatteryText + lowBatteryText + "\n";
            VisitActivity.appendTestLog(this.activity, logLine);
        }
        if (VisitActivity.getSelectedLockInfo(this.activity) != null) {
            VisitActivity.getSelectedLockInfo(this.activity).batteryStatus = String.valueOf(lock.lastBatteryStatus());
        }
        // Only the success path sets the locked state; onFailure leaves it as it was.
        VisitActivity.getVisit(this.activity).setLocked(true);
        this.activity.runOnUiThread(new LockSuccessRunnable(this, batteryLevel, badBatt, lowBatt));
    }

    @Override // unnamed.LockOperationCallback
    public final void onFailure(Lock lock, int error) {
        boolean badBatt = lock.isBadBattery();
        boolean lowBatt = lock.isLowBattery();
        VisitActivity.getVisit(this.activity).visitLockBatteryLevel = lock.lastBatteryStatus();
        this.activity.runOnUiThread(new LockFailRunnable(this, lock, badBatt, lowBatt, error));
    }
}
