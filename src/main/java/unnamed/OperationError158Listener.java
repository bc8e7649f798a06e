package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.AlarmLockActivity;

/**
 * OK of the lock error 158 dialog of AlarmLockActivity; cancels the dialog.
 */
public final class OperationError158Listener implements DialogInterface.OnClickListener {
    private AlarmLockActivity activity;

    public OperationError158Listener(AlarmLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
