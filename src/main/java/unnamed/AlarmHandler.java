/*
 * Runs the alarm screen's delayed timeout messages. Codes 100 and 200 each act only while the
 * activity is visible and their wait is still open: they close the waiting dialog, set the server
 * connection's alarm status to Monitored and show dialog 6. Any other code goes to the base
 * Handler.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import se.evvitor.sttmobile.activity.AlarmActivity;

/**
 * Handler for alarm events.
 */
public final class AlarmHandler extends Handler {
    private AlarmActivity activity;

    public AlarmHandler(AlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message m) {
        switch (m.what) {
        // When the activity is visible and the dialog is still pending, closes dialog 4, marks the
        // current alarm Monitored and shows dialog 6.
        case 100:
            if (AlarmActivity.visible && AlarmActivity.isAwaitingCall(activity)) {
                try {
                    activity.dismissDialog(4);
                } catch (Exception e) {
                }
                activity.getApp().serverConnection.setAlarmStatus("Monitored");
                activity.showDialog(6);
            }
            break;

        // The fallback for a pending accept: dialog 5 is dismissed only if the accept dialog still
        // shows, and each dialog call swallows its exception, so a failed dismiss or show does not
        // stop the status change.
        case 200:
            if (AlarmActivity.visible && AlarmActivity.isAccepting(activity)) {
                if (AlarmActivity.getAcceptDialog(activity).isShowing()) {
                    try {
                        activity.dismissDialog(5);
                    } catch (Exception e) {
                    }
                }
                activity.getApp().serverConnection.setAlarmStatus("Monitored");
                try {
                    activity.showDialog(6);
                } catch (Exception e) {
                }
            }
            break;

        default:
            super.handleMessage(m);
            break;
        }
    }
}
