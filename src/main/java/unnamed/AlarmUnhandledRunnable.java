package unnamed;

import se.evvitor.sttmobile.activity.AlarmActivity;

/**
 * Passes the alarm to the activity's unhandled-alarm path only while still unhandled.
 */
public final class AlarmUnhandledRunnable implements Runnable {
    private AlarmActivity activity;

    public AlarmUnhandledRunnable(AlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Alarm alarm = AlarmActivity.getAlarm(activity);

        if (alarm.status == "Unhandled") {
            activity.handleUnhandledAlarm();
        }
    }
}
