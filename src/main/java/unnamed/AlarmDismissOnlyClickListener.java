/*
 * Dialog button handler that dismisses dialog 4 and clears the awaiting call but leaves the alarm
 * screen open; any exception from either step is swallowed.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.AlarmActivity;

public final class AlarmDismissOnlyClickListener implements DialogInterface.OnClickListener  {
    private AlarmActivity activity;

    public AlarmDismissOnlyClickListener(AlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface d, int arg1) {

        try {
            activity.dismissDialog(4);
            AlarmActivity.clearAwaitingCall(activity, false);
        } catch (Exception e) {
        }

    }
}
