/*
 * Dialog button listener for the alarm screen whose click only cancels the dialog it belongs to,
 * leaving the activity and the alarm untouched.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.AlarmActivity;

public final class AlarmCancelClickListener implements DialogInterface.OnClickListener {
    private AlarmActivity activity;

    public AlarmCancelClickListener(AlarmActivity activity) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int arg1) {
        dialog.cancel();
    }
}
