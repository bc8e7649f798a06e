/*
 * Dialog cancel listener taking an AlarmActivity; its onCancel takes no action, so cancelling
 * changes no alarm or activity state.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.AlarmActivity;

public final class AlarmCancelListener implements DialogInterface.OnCancelListener {
    private AlarmActivity activity;

    public AlarmCancelListener(AlarmActivity activity) {
    }

    @Override
    public final void onCancel(DialogInterface arg0) {

    }
}
