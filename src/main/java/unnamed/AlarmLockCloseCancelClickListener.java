/*
 * Dialog button listener for the lock screen whose click only cancels the dialog it belongs to,
 * with no further lock or activity action.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.AlarmLockActivity;

public final class AlarmLockCloseCancelClickListener implements
        DialogInterface.OnClickListener {
    private AlarmLockActivity activity;

    public AlarmLockCloseCancelClickListener(AlarmLockActivity activity) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int arg1) {
        dialog.cancel();
    }
}
