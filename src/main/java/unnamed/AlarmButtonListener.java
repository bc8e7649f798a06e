/*
 * Handles a press on the alarm button by moving the activity's alarm on according to its status.
 * An Unhandled alarm is accepted and sent to the server, a Completed one closes the activity, and
 * any other status opens reason selection.
 */
package unnamed;

import android.os.Message;
import android.view.View;

import se.evvitor.sttmobile.activity.AlarmActivity;

public final class AlarmButtonListener implements View.OnClickListener {
    private AlarmActivity activity;

    public AlarmButtonListener(AlarmActivity activity) {
       this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The alarm tone stops on every press, before the status is checked.
        activity.getApp().serverConnection.silence();
        if ("Unhandled".equals(AlarmActivity.getAlarm(activity).status)) {
            MessageLog.log("OnClick TakeAlarm");
            activity.showDialog(5);
            // AlarmHandler acts on code 200 only while AlarmActivity.isAccepting reports true, so
            // this is set before the delayed message is posted.
            activity.accepting = true;
            // Fall back to the monitored state if the accept isn't answered in time.
            Message message = activity.uiHandler.obtainMessage(200);
            activity.uiHandler.sendMessageDelayed(message, 30000L);
            activity.getApp().getConnectionState().monitor(activity.alarm);
            Alarm alarm = activity.alarm;
            AlarmEventHandler callback = new AlarmEventHandler(activity);
            SessionManager app = activity.getApp();
            MessageLog.log("Taking alarm.");
            // The alarm is marked Accepted locally, with the current time, before the dispatcher
            // sends it, so the local status has already changed whatever the server answers; the
            // dispatcher also gets the current network state.
            alarm.statusTime = AppIcon.now();
            alarm.status = "Accepted";
            alarm.dispatcher.sendMessage(new AcceptAlarmTask(alarm, alarm, "Accepted", callback), app.isNetworkConnected());
        } else if (!"Completed".equals(AlarmActivity.getAlarm(activity).status)) {
            MessageLog.log("OnClick KviiteraAlarm");
            AlarmActivity.getAlarm(activity).presenceVerificationMethod = "None";
            activity.openReasonSelection();
        } else {
            activity.finish();
        }
    }
}
