/*
 * Dialog cancel listener for the alarm screen whose onCancel performs no action, leaving the alarm
 * and activity state as they were.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.AlarmActivity;

public final class AlarmDismissCancelListener implements DialogInterface.OnCancelListener  {
    private AlarmActivity activity;

    public AlarmDismissCancelListener(AlarmActivity activity) {
    }

    @Override
    public final void onCancel(DialogInterface arg0) {

    }
}
