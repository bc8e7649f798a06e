package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.CommonVisitActivity;

public final class StartVisitConfirmYesListener implements DialogInterface.OnClickListener
{
	private CommonVisitActivity activity;

	public StartVisitConfirmYesListener(CommonVisitActivity activity) {
		this.activity = activity;
	}

	/**
	 * Always passes true, whatever the list's action mode is.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		this.activity.startVisit(true);
	}
}
