/*
 * Handles the alarm screen's main button, choosing by alarm status first and by button label
 * second: an Unhandled alarm is rejected, and otherwise a button showing the monitoring label
 * marks the alarm Monitored. Both branches clear the session's visit request, and the activity is
 * finished on every path.
 */
package unnamed;

import se.evvitor.sttmobile.R;

import android.view.View;
import android.widget.Button;

import se.evvitor.sttmobile.activity.AlarmActivity;

public final class AlarmButtonClickListener implements View.OnClickListener {
    private AlarmActivity activity;
    private Button button;

    public AlarmButtonClickListener(AlarmActivity activity, Button button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        // The alarm tone stops on every click, whichever branch follows.
        activity.getApp().serverConnection.silence();

        // Status is tested before the label, so an Unhandled alarm is rejected whatever text the
        // button shows.
        if ("Unhandled".equals(AlarmActivity.getAlarm(activity).status)) {
            MessageLog.log("OnClick RejectAlarm");
            activity.stopUnhandledTimer();

            Alarm alarm = activity.alarm;
            SessionManager sm = activity.getApp();

            MessageLog.log("Rejecting alarm.");
            // The alarm is stamped with the current time and Rejected status before the reject
            // request goes to its dispatcher, along with the current connectivity flag.
            alarm.statusTime = AppIcon.now();
            alarm.status = "Rejected";
            alarm.dispatcher.sendMessage(new AlarmRejectRequest(alarm, "Rejected"), sm.isNetworkConnected());
            activity.getApp().visitRequest = null;
            alarm.removeListener(activity.statusListener);

            activity.finish();
        } else if (button.getText().equals(
                activity.getString(R.string.monitoring_buttonlabel))) {
            MessageLog.log("OnClick MonitorAlarm");
            AlarmActivity.getAlarm(activity).setStatus("Monitored");
            // After monitoring is chosen, the alarm no longer counts as ringing.
            activity.getApp().serverConnection.ringing = false;
            activity.getApp().visitRequest = null;
        }

        activity.finish();
    }
}
