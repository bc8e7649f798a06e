package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.AlarmLockActivity;

/**
 * OK of the low-battery dialog of AlarmLockActivity; cancels the dialog.
 */
public final class LowBatteryListener implements DialogInterface.OnClickListener {
    private AlarmLockActivity activity;

    public LowBatteryListener(AlarmLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
