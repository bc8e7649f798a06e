/*
 * Reads the alarm's status at the moment it runs, not when it is created, so an alarm that has
 * left Unhandled by then, such as a Monitored one, is left unchanged.
 */
package unnamed;

import se.evvitor.sttmobile.activity.AlarmActivity;

/**
 * Rejects the alarm (AlarmActivity.rejectAlarm) only while it is still unhandled.
 */
public final class AlarmUnhandledRunnable implements Runnable {
    private AlarmActivity activity;

    public AlarmUnhandledRunnable(AlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Alarm alarm = AlarmActivity.getAlarm(activity);

        if ("Unhandled".equals(alarm.status)) {
            activity.rejectAlarm();
        }
    }
}
