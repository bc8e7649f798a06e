package unnamed;

import android.view.View;

import se.evvitor.sttmobile.activity.AlarmActivity;

/**
 * Click handler that starts the Bluetooth search for the consumer's tag or lock
 * (AlarmActivity.startFindLocks).
 */
public final class AlarmActionClickListener implements View.OnClickListener {
    private AlarmActivity activity;

    public AlarmActionClickListener(AlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        AlarmActivity.startFindLocks(activity);
    }
}
