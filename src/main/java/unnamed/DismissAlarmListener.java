/*
 * On a dialog click, closes dialog 4 and calls clearAwaitingCall on the activity with false.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.AlarmActivity;

public final class DismissAlarmListener implements DialogInterface.OnClickListener {
    private AlarmActivity activity;

    public DismissAlarmListener(AlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface d, int w) {
        try {
            // Both calls share one try block, so if dismissDialog throws, the awaiting-call state
            // is left unchanged.
            activity.dismissDialog(4);
            AlarmActivity.clearAwaitingCall(activity, false);
        }
        catch (Exception e) {
        }
    }
}
