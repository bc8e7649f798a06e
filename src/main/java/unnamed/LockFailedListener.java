package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.AlarmLockActivity;

/**
 * OK of the lock-failed (battery failure) dialog of AlarmLockActivity; cancels the dialog.
 */
public final class LockFailedListener implements DialogInterface.OnClickListener {
    private AlarmLockActivity activity;

    public LockFailedListener(AlarmLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
