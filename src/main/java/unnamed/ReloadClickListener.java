package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.CommonVisitActivity;

public final class ReloadClickListener implements DialogInterface.OnClickListener
{
	private CommonVisitActivity activity;

	public ReloadClickListener(CommonVisitActivity argActivity) {
		this.activity = argActivity;
	}

	/**
	 * Ends the visit with true, unlike the end-service button, which passes false.
	 */
	public final void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
		this.activity.endVisit(true);
	}
}
