package unnamed;

import android.app.ProgressDialog;

import se.evvitor.sttmobile.activity.AlarmLockActivity;

/**
 * Result of a classic-Bluetooth unlock started from AlarmLockActivity: AlarmLockLockCallback that
 * records the door as unlocked.
 */
public final class AlarmLockUnlockCallback extends AlarmLockLockCallback {
    public AlarmLockUnlockCallback(AlarmLockActivity activity, ProgressDialog dialog) {
        super(activity, dialog, false);
    }
}
