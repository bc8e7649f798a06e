package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.AlarmLockActivity;

/**
 * OK of the "upgrade failed" dialog of AlarmLockActivity; cancels the dialog.
 */
public final class FirmwareUpgradeFailListener implements DialogInterface.OnClickListener {
    private AlarmLockActivity activity;

    public FirmwareUpgradeFailListener(AlarmLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
