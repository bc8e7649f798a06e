/*
 * Dialog button handler that cancels the dialog and then moves the activity's tab host back to its
 * first tab, index 0.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.CommonVisitActivity;

public final class TabResetClickListener implements DialogInterface.OnClickListener
{
	private CommonVisitActivity activity;

	public TabResetClickListener(CommonVisitActivity activity)
	{
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
		this.activity.tabHost.setCurrentTab(0);
	}
}
