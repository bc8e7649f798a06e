package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.AlarmLockActivity;

/**
 * OK of the operation warning 27 dialog of AlarmLockActivity; cancels the dialog.
 */
public final class OperationWarning27Listener implements DialogInterface.OnClickListener {
    private AlarmLockActivity activity;

    public OperationWarning27Listener(AlarmLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
