package unnamed;

import android.app.ProgressDialog;

import se.evvitor.sttmobile.activity.AlarmLockActivity;
import se.evvitor.sttmobile.data.LockInfo;
import se.jalrizo.mobile.lock.Lock;

/**
 * Result of a classic-Bluetooth lock (or unlock, AlarmLockUnlockCallback) started from
 * AlarmLockActivity: closes the progress dialog, records the lock state and battery level, or shows
 * the operation-failed dialog.
 */
public class AlarmLockLockCallback implements LockOperationCallback {
    final AlarmLockActivity activity;
    final ProgressDialog dialog;
    private final boolean locks;

    public AlarmLockLockCallback(AlarmLockActivity activity, ProgressDialog dialog) {
        this(activity, dialog, true);
    }

    AlarmLockLockCallback(AlarmLockActivity activity, ProgressDialog dialog, boolean locks) {
        this.activity = activity;
        this.dialog = dialog;
        this.locks = locks;
    }

    @Override
    public final void onSuccess(final Lock lock) {
        final int batteryLevel = lock.lastBatteryStatus();
        AlarmLockActivity.getVisit(activity).setLocked(locks);
        AlarmLockActivity.getVisit(activity).visitLockBatteryLevel = batteryLevel;
        LockInfo lockInfo = AlarmLockActivity.lookupCurrentLockInfo(activity);
        if (lockInfo != null) {
            lockInfo.batteryStatus = String.valueOf(batteryLevel);
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                dialog.dismiss();
                if (activity.vibrator != null) {
                    activity.vibrator.vibrate(LockInfo.VIBRATE_TIME);
                }
                AlarmLockActivity.updateBatteryLevel(activity, batteryLevel);
            }
        });
    }

    @Override
    public final void onFailure(Lock lock, int error) {
        MessageLog.log("AlarmLockActivity " + (locks ? "lock" : "unlock") + " failed: " + error);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                dialog.dismiss();
                activity.showDialog(20);
            }
        });
    }
}
