package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.AlarmLockActivity;

/**
 * OK of the "Bluetooth not enabled" dialog of AlarmLockActivity; cancels the dialog.
 */
public final class BluetoothDisabledListener implements DialogInterface.OnClickListener {
    private AlarmLockActivity activity;

    public BluetoothDisabledListener(AlarmLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
