/*
 * A dialog button listener that takes no action when clicked; its constructor keeps no reference
 * to the activity.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.AlarmActivity;

public final class NoOpAlarmListener implements DialogInterface.OnClickListener {
    private AlarmActivity activity;

    public NoOpAlarmListener(AlarmActivity activity) {

    }

    @Override
    public final void onClick(DialogInterface d, int w) {
    }
}
