/*
 * Dialog button listener for the lock screen; a click cancels the dialog it belongs to and does
 * nothing else.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.AlarmLockActivity;

public final class AlarmLockDismissCancelListener implements
        DialogInterface.OnClickListener {
    private AlarmLockActivity activity;

    public AlarmLockDismissCancelListener(AlarmLockActivity activity) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int arg1) {

        dialog.cancel();
    }
}
