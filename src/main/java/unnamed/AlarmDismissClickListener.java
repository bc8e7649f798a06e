/*
 * Closes the alarm screen from a dialog button. It dismisses dialog 4, clears the awaiting call,
 * finishes the activity, detaches the alarm status listener and clears the visit request.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.AlarmActivity;

public final class AlarmDismissClickListener implements DialogInterface.OnClickListener {
    private AlarmActivity activity;

    public AlarmDismissClickListener(AlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int arg1) {
        // Exceptions from either step are swallowed, so the finish and the cleanup below still
        // run.
        try {
            activity.dismissDialog(4);
            AlarmActivity.clearAwaitingCall(activity, false);
        } catch (Exception e) {
        }
        activity.finish();

        AlarmActivity.getAlarm(activity).removeListener(AlarmActivity.getStatusListener(activity));
        activity.getApp().visitRequest = null;
    }
}
