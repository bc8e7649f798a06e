/*
 * On a dialog click, clears the session's visit request, removes the activity's status listener
 * from the alarm and closes the activity.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.AlarmActivity;

public final class ClearAlarmListener implements DialogInterface.OnClickListener {
    private AlarmActivity activity;

    public ClearAlarmListener(AlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface d, int w) {
        activity.getApp().visitRequest = null;
        AlarmActivity.getAlarm(activity).removeListener(AlarmActivity.getStatusListener(activity));
        activity.finish();
    }
}
