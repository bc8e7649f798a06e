package unnamed;

import android.view.View;

import net.londatiga.android.QuickAction;

import se.evvitor.sttmobile.activity.HomeActivity;

/**
 * Shows the home screen's quick action menu under the tapped menu image.
 */
public final class ActionMenuClickListener implements View.OnClickListener {
    private QuickAction quickAction;

    public ActionMenuClickListener(HomeActivity activity, QuickAction quickAction) {
        this.quickAction = quickAction;
    }

    @Override
    public final void onClick(View v) {
        this.quickAction.show(v);
    }
}
