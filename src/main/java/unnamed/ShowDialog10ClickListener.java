package unnamed;

import android.view.View;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;

/**
 * View click handler that shows the activity's managed dialog 10 and does nothing else.
 */
public final class ShowDialog10ClickListener implements View.OnClickListener {

    private LockAdminVisitActivity activity;

    public ShowDialog10ClickListener(LockAdminVisitActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.showDialog(10);
    }
}
