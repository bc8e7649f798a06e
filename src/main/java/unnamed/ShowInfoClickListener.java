/*
 * View click handler whose only action is showing the activity's managed dialog 18.
 */
package unnamed;

import android.view.View;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;

public final class ShowInfoClickListener implements View.OnClickListener {

    private LockAdminVisitActivity activity;

    public ShowInfoClickListener(LockAdminVisitActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.showDialog(18);
    }
}
