package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.AlarmLockActivity;

/**
 * OK of the "upgrade succeeded" dialog of AlarmLockActivity; cancels the dialog.
 */
public final class FirmwareUpgradeOkListener implements DialogInterface.OnClickListener {
    private AlarmLockActivity activity;

    public FirmwareUpgradeOkListener(AlarmLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
