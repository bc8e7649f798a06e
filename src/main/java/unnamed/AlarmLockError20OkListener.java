package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.AlarmActivity;

/**
 * Any button cancels the dialog, which runs its cancel listener if one is set.
 */
public final class AlarmLockError20OkListener implements DialogInterface.OnClickListener {
    private AlarmActivity activity;

    public AlarmLockError20OkListener(AlarmActivity activity) {

    }

    @Override
    public final void onClick(DialogInterface dialog, int w) {
        dialog.cancel();
    }
}
