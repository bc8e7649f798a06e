/*
 * On each click, builds a one-item quick-action popup offering to remove a service and shows it
 * anchored to the clicked view. The popup is stored in the activity's quickAction field, so each
 * click replaces the previous popup.
 */
package unnamed;

import android.view.View;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.activity.CommonVisitActivity;

public final class QuickActionClickListener implements View.OnClickListener
{
	private CommonVisitActivity activity;

	public QuickActionClickListener(CommonVisitActivity activity)
	{
		this.activity = activity;
	}

	public final void onClick(View view)	{
		ActionItem actionItem = new ActionItem(1, activity.getString(R.string.remove_service));
		this.activity.quickAction = new QuickAction(activity, 0);
		this.activity.quickAction.addActionItem(actionItem);
		this.activity.quickAction.show(view);
	}
}
