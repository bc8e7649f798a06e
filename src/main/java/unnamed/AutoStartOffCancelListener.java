package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.CommonVisitActivity;

public final class AutoStartOffCancelListener implements DialogInterface.OnClickListener
{
	private CommonVisitActivity activity;

	public AutoStartOffCancelListener(CommonVisitActivity argActivity) {
		this.activity = argActivity;
	}

	/**
	 * Disables auto start before cancelling. The current visit must be non-null.
	 */
	public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
		CommonVisitActivity.getCurrentVisit(activity).autoStart = false;
		paramDialogInterface.cancel();
	}
}
