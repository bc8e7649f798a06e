/*
 * Closes the alarm screen if the alarm is still Unhandled when this runs, and logs that the alarm
 * was ignored; any other status leaves the screen open.
 */
package unnamed;

import se.evvitor.sttmobile.activity.AlarmActivity;

public final class AlarmTimeoutRunnable implements Runnable {
    private AlarmActivity activity;

    public AlarmTimeoutRunnable(AlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Alarm alarm = AlarmActivity.getAlarm(activity);

        if ("Unhandled".equals(alarm.status)) {
            MessageLog.log("Ignored the alarm as it was unhandled for long.");

            activity.finish();
        }
    }
}
