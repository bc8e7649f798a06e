package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.CommonVisitActivity;

/**
 * Only cancels the dialog. The activity argument is not kept.
 */
public final class StartVisitConfirmNoListener implements DialogInterface.OnClickListener
{
	public StartVisitConfirmNoListener(CommonVisitActivity argActivity) {
	}

	public final void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
		paramDialogInterface.cancel();
	}
}
