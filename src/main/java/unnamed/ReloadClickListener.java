/*
 * Dialog button handler that ends the activity's current visit by calling endVisit with true. It
 * does nothing else with the dialog.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.CommonVisitActivity;

public final class ReloadClickListener implements DialogInterface.OnClickListener
{
	private CommonVisitActivity activity;

	public ReloadClickListener(CommonVisitActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		this.activity.endVisit(true);
	}
}
