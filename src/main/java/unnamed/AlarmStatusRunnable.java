/*
 * Carries one status change from AlarmStatusCallback. When run, it passes the alarm and the new
 * status to AlarmActivity.dispatchStatusChange, together with the callback's activity.
 */
package unnamed;

import se.evvitor.sttmobile.activity.AlarmActivity;

final class AlarmStatusRunnable implements Runnable {
    private AlarmStatusCallback owner;
    private Alarm alarm;
    private String message;

    AlarmStatusRunnable(final AlarmStatusCallback owner, final Alarm alarm,
                        final String message) {
        this.owner = owner;
        this.alarm = alarm;
        this.message = message;
    }

    @Override
    public final void run() {
        AlarmActivity.dispatchStatusChange(owner.activity, alarm, message);
    }
}
