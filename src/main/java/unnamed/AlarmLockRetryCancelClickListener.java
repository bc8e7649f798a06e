/*
 * Dialog button listener for the lock screen whose click only cancels the dialog it belongs to and
 * triggers no retry or other action.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.AlarmLockActivity;

public final class AlarmLockRetryCancelClickListener implements
        DialogInterface.OnClickListener {
    private AlarmLockActivity activity;

    public AlarmLockRetryCancelClickListener(AlarmLockActivity activity) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int arg1) {
        dialog.cancel();
    }
}
