/*
 * Forwards each alarm status change to AlarmActivity through an AlarmStatusRunnable posted with
 * runOnUiThread, so the activity handles the change on the UI thread.
 */
package unnamed;

import se.evvitor.sttmobile.activity.AlarmActivity;

public final class AlarmStatusCallback implements AlarmStatusListener {
    final AlarmActivity activity;

    private AlarmStatusCallback(AlarmActivity activity) {
        this.activity = activity;
    }

    /**
     * The byte argument is ignored, and only the activity is kept.
     */
    public AlarmStatusCallback(AlarmActivity activity, byte ignored) {
        this(activity);
    }

    @Override
    public final void onStatusChanged(Alarm alarm, String newStatus) {

        activity.runOnUiThread(new AlarmStatusRunnable(this, alarm, newStatus));
    }
}
