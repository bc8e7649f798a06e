/*
 * On click, builds a new QuickAction holding one action item with id 1 labelled plan_an_exception,
 * stores it in activity.quickAction and shows it anchored to the clicked view. Each click replaces
 * the previous QuickAction.
 */
package unnamed;

import android.view.View;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.activity.VisitActivity;

/**
 * Shows a menu from which the user can choose which action to perform.
 */
public final class ShowActionMenuListener implements View.OnClickListener {

    private VisitActivity activity;

    public ShowActionMenuListener(VisitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View child) {
        ActionItem planLocksItem = new ActionItem(1, activity.getString(
                R.string.plan_an_exception));
        activity.quickAction = new QuickAction(activity, 0);
        activity.quickAction.addActionItem(planLocksItem);
        activity.quickAction.show(child);
    }
}
