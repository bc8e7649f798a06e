/*
 * Dialog button listener for the lock screen whose click only cancels the dialog it was raised
 * from.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.AlarmLockActivity;

public final class AlarmLockCancelClickListener implements
        DialogInterface.OnClickListener {
    private AlarmLockActivity activity;

    public AlarmLockCancelClickListener(AlarmLockActivity activity) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int arg1) {
        dialog.cancel();
    }
}
