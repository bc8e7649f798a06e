package unnamed;

import android.view.View;

import se.evvitor.sttmobile.activity.AlarmActivity;

/**
 * Click handler that forwards to AlarmActivity.performAction for this activity.
 */
public final class AlarmActionClickListener implements View.OnClickListener {
    private AlarmActivity activity;

    public AlarmActionClickListener(AlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        AlarmActivity.performAction(activity);
    }
}
