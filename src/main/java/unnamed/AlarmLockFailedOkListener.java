package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.AlarmActivity;

/**
 * Any button cancels the dialog, which runs its cancel listener if one is set.
 */
public final class AlarmLockFailedOkListener implements DialogInterface.OnClickListener {
    private AlarmActivity activity;

    public AlarmLockFailedOkListener(AlarmActivity activity) {

    }

    @Override
    public final void onClick(DialogInterface dialog, int w) {
    	dialog.cancel();  
    }
}
